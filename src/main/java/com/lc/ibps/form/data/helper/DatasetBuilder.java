/*
 * Static helpers for datasets. getDatasetJackson looks a dataset up by key through the
 * Spring-managed DatasetRepository and passes it to getTree, which picks a builder strategy by the
 * dataset's type. buildSql fills named placeholders in SQL from a JSON list of name/value pairs.
 */
package com.lc.ibps.form.data.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.persistence.vo.DatasetTreeVo;
import com.lc.ibps.form.data.repository.DatasetRepository;
import com.lc.ibps.form.data.strategy.DatasetBuilderStrategyFactory;
import com.lc.ibps.form.data.strategy.IDatasetBuilderStrategy;
import com.lc.ibps.form.util.CustomSqlBuilderUtil;

/**
 * 数据集的字段树与 SQL
 */
public class DatasetBuilder {

	/**
	 * 按 key 取数据集的字段树
	 */
	public static List<DatasetTreeVo> getDatasetJackson(String datasetKey) throws Exception {
		DatasetPo po = AppUtil.getBean(DatasetRepository.class).getDatasetByKey(datasetKey);
		if (po == null) {
			throw new BaseException("dataset not found: " + datasetKey);
		}
		return getTree(po);
	}

	/**
	 * 数据集的字段树（格式见 DatasetTreeVo）；出错时抛非受检异常
	 */
	public static List<DatasetTreeVo> getTree(DatasetPo po) {
		IDatasetBuilderStrategy strategy = DatasetBuilderStrategyFactory.get(po.getType());
		// Must come before getTree, which works on the dataset set here.
		strategy.setDatasetPo(po);
		try {
			return strategy.getTree();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * 用参数 JSON 数组 {@code [{"name":..,"value":..}]} 填充 SQL 中的 {@code #{name}}
	 */
	@SuppressWarnings("rawtypes")
	public static String buildSql(String sql, String params) {
		Map<String, Object> map = new HashMap<>();
		List<Map> list = JacksonUtil.getDTOList(params, Map.class);
		// When parsing yields null, the map stays empty before formatting.
		if (list != null) {
			for (Map p : list) {
				// String.valueOf turns a missing name into the key "null", and a repeated name
				// keeps the last value: [{"name":"a","value":1},{"name":"a","value":2}] gives a=2.
				map.put(String.valueOf(p.get("name")), p.get("value"));
			}
		}
		return CustomSqlBuilderUtil.formatParams(sql, map);
	}

}
