/*
 * Reads and writes rows of IBPS_DATASET through one injected JdbcTemplate, mapping rows to
 * DatasetPo with a single reusable row mapper. Lookups by id or key reduce the result list to one
 * entity; insert and update write all nine data columns, while updateCategory changes only the
 * category. hasBindDataTemplate answers whether any data template refers, by dataset key, to one
 * of the given dataset ids.
 */
package com.lc.ibps.form.data.repository;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.util.PoRowMapper;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;

/**
 * 数据集仓库（表 IBPS_DATASET）
 */
@Repository
public class DatasetRepository {

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * Built once for DatasetPo and reused by every query here, instead of a new mapper per call.
	 */
	private final PoRowMapper<DatasetPo> rowMapper = new PoRowMapper<DatasetPo>(DatasetPo.class);

	/**
	 * 按过滤器的条件、排序与分页查询
	 */
	public List<DatasetPo> query(QueryFilter queryFilter) {
		return queryFilter.query(jdbcTemplate, "SELECT * FROM IBPS_DATASET", rowMapper);
	}

	public DatasetPo get(String id) {
		// The id is bound as a parameter, and the list result is reduced to one entity by
		// PoRowMapper.first.
		return PoRowMapper.first(jdbcTemplate.query("SELECT * FROM IBPS_DATASET WHERE ID_ = ?", rowMapper, id));
	}

	public DatasetPo getDatasetByKey(String key) {
		// Same as get, but matched on KEY_ rather than ID_.
		return PoRowMapper.first(jdbcTemplate.query("SELECT * FROM IBPS_DATASET WHERE KEY_ = ?", rowMapper, key));
	}

	/**
	 * 是否有数据模板绑定了其中某个数据集
	 */
	public boolean hasBindDataTemplate(String[] ids) {
		// Builds one placeholder per id, e.g. three ids give "?, ?, ?", so each id is bound as its
		// own parameter in the IN list.
		String in = String.join(", ", Collections.nCopies(ids.length, "?"));
		// Counts template rows whose DATASET_KEY_ equals the KEY_ of a selected dataset; the ids
		// array is spread as varargs, one value per placeholder.
		Integer n = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM IBPS_DATA_TEMPLATE T JOIN IBPS_DATASET D ON T.DATASET_KEY_ = D.KEY_ WHERE D.ID_ IN (" + in + ")", Integer.class, (Object[]) ids);
		// Guards against a null Integer before unboxing; any count above zero means at least one
		// template is bound.
		return n != null && n > 0;
	}

	public void insert(DatasetPo po) {
		// Every column comes from the po, so the id must already be set; nothing here generates
		// it.
		jdbcTemplate.update("INSERT INTO IBPS_DATASET (ID_, KEY_, NAME_, TYPE_, DS_ALIAS_, FROM_, SQL_, PARAMS_, CATEGORY_) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				po.getId(), po.getKey(), po.getName(), po.getType(), po.getDsAlias(), po.getFrom(), po.getSql(), po.getParams(), po.getCategory());
	}

	public void update(DatasetPo po) {
		// Overwrites all eight data columns by ID_, so fields left null in the po become NULL in
		// the row; updateCategory changes the category alone.
		jdbcTemplate.update("UPDATE IBPS_DATASET SET KEY_ = ?, NAME_ = ?, TYPE_ = ?, DS_ALIAS_ = ?, FROM_ = ?, SQL_ = ?, PARAMS_ = ?, CATEGORY_ = ? WHERE ID_ = ?",
				po.getKey(), po.getName(), po.getType(), po.getDsAlias(), po.getFrom(), po.getSql(), po.getParams(), po.getCategory(), po.getId());
	}

	public void remove(String id) {
		jdbcTemplate.update("DELETE FROM IBPS_DATASET WHERE ID_ = ?", id);
	}

	public void updateCategory(String id, String category) {
		jdbcTemplate.update("UPDATE IBPS_DATASET SET CATEGORY_ = ? WHERE ID_ = ?", category, id);
	}

}
