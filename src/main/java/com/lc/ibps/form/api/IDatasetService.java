/*
 * Declares the read endpoints under /data/dataset: listing data sources, paging datasets, fetching
 * one by id or key, building its field tree, listing tables, views and columns, and validating
 * SQL. The field tree comes in two shapes: buildTree returns DatasetTreeVo objects and
 * getDatasetTree returns a single string. Plain lookups use GET; anything that takes a VO or an
 * APIRequest uses POST.
 */
package com.lc.ibps.form.api;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.persistence.vo.DatasetTreeVo;
import com.lc.ibps.form.vo.DatasetVo;
import com.lc.ibps.form.vo.SqlValidateVo;

/**
 * 数据集与数据源查询接口
 */
@RequestMapping("/data/dataset")
public interface IDatasetService {

	/**
	 * Takes no arguments yet answers with a page, while getAllDataSourceVo returns the same
	 * element type as a plain list.
	 */
	@ResponseBody
	@RequestMapping(value = "/queryDataSource", method = RequestMethod.GET)
	APIResult<APIPageList<DataSourceVo>> queryDataSource();

	@ResponseBody
	@RequestMapping(value = "/query", method = RequestMethod.POST)
	APIResult<APIPageList<DatasetPo>> query(APIRequest request) throws Exception;

	/**
	 * Same key-to-tree shape as DatasetBuilder.getDatasetJackson.
	 */
	@ResponseBody
	@RequestMapping(value = "/buildTree", method = RequestMethod.GET)
	APIResult<List<DatasetTreeVo>> buildTree(String datasetKey) throws Exception;

	@ResponseBody
	@RequestMapping(value = "/get", method = RequestMethod.GET)
	APIResult<DatasetPo> get(String datasetId) throws Exception;

	@ResponseBody
	@RequestMapping(value = "/getByKey", method = RequestMethod.GET)
	APIResult<DatasetPo> getByKey(String datasetKey) throws Exception;

	@ResponseBody
	@RequestMapping(value = "/getAllDataSourceVo", method = RequestMethod.GET)
	APIResult<List<DataSourceVo>> getAllDataSourceVo() throws Exception;

	@ResponseBody
	@RequestMapping(value = "/tableOrViewList", method = RequestMethod.POST)
	APIResult<List<Map<String, String>>> tableOrViewList(DatasetVo datasetVo);

	@ResponseBody
	@RequestMapping(value = "/getDatasetTree", method = RequestMethod.GET)
	APIResult<String> getDatasetTree(String datasetKey) throws Exception;

	@ResponseBody
	@RequestMapping(value = "/validateSql", method = RequestMethod.POST)
	APIResult<Boolean> validateSql(SqlValidateVo sqlValidateVo);

	/**
	 * columnList and findColumnList share their input and output types but are separate paths.
	 */
	@ResponseBody
	@RequestMapping(value = "/columnList", method = RequestMethod.POST)
	APIResult<List<Map<String, String>>> columnList(DatasetVo datasetVo);

	@ResponseBody
	@RequestMapping(value = "/findColumnList", method = RequestMethod.POST)
	APIResult<List<Map<String, String>>> findColumnList(DatasetVo datasetVo);

}
