/*
 * Declares the read side of the /data/template HTTP contract: paged template and data queries
 * driven by an APIRequest, tree, selector, linkage and link lookups, data transfer, fetching a
 * template by id or key, key checks, and data export. Most queries take a generic APIRequest and
 * answer with loosely typed results (Object, wildcard lists or plain maps), so their shape is set
 * by the implementation rather than by this contract. exportData and exportTemplate return void
 * and are not wrapped in APIResult, while exportDataNew and checkExportData are.
 */
package com.lc.ibps.form.api;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.vo.DataTemplateVo;
import com.lc.ibps.form.vo.DataTemplateDataRemoveRequestVo;
import com.lc.ibps.form.vo.DataTemplateRequestVo;
import com.lc.ibps.form.vo.DataTemplateTransferVo;
import com.lc.ibps.form.vo.DataTransferVo;

/**
 * 数据模板查询接口：模板、数据、导出
 */
@RequestMapping("/data/template")
public interface IDataTemplateService {

	@ResponseBody
	@RequestMapping(value = "/query", method = RequestMethod.POST)
	APIResult<APIPageList<DataTemplatePo>> query(APIRequest request);

	@ResponseBody
	@RequestMapping(value = "/queryDataByKey", method = RequestMethod.POST)
	APIResult<Object> queryDataByKey(APIRequest request);

	/**
	 * The page has a wildcard element type, so callers get no compile-time row type.
	 */
	@ResponseBody
	@RequestMapping(value = "/queryDataTable", method = RequestMethod.POST)
	APIResult<APIPageList<?>> queryDataTable(APIRequest request);

	@ResponseBody
	@RequestMapping(value = "/queryTreeData", method = RequestMethod.POST)
	APIResult<List<?>> queryTreeData(APIRequest request);

	/**
	 * Answers with a DataTemplateVo for a POST APIRequest; getSelectorDataByKey gives the same
	 * type for a bare key over GET.
	 */
	@ResponseBody
	@RequestMapping(value = "/querySelectorDataByKey", method = RequestMethod.POST)
	APIResult<DataTemplateVo> querySelectorDataByKey(APIRequest request);

	@ResponseBody
	@RequestMapping(value = "/getSelectorDataByKey", method = RequestMethod.GET)
	APIResult<DataTemplateVo> getSelectorDataByKey(String dataTemplateKey);

	@ResponseBody
	@RequestMapping(value = "/querySelectorData", method = RequestMethod.POST)
	APIResult<List<?>> querySelectorData(APIRequest request);

	/**
	 * Not to be confused with queryLinkData: this has a different path, and its answer is typed
	 * only as Object.
	 */
	@ResponseBody
	@RequestMapping(value = "/queryLinkageData", method = RequestMethod.POST)
	APIResult<Object> queryLinkageData(APIRequest request);

	@ResponseBody
	@RequestMapping(value = "/queryLinkData", method = RequestMethod.POST)
	APIResult<Map<String, Object>> queryLinkData(APIRequest request);

	@ResponseBody
	@RequestMapping(value = "/customDialog", method = RequestMethod.GET)
	APIResult<String> customDialog(String dataTemplateKey);

	@ResponseBody
	@RequestMapping(value = "/queryLinkDataByKey", method = RequestMethod.POST)
	APIResult<List<?>> queryLinkDataByKey(APIRequest request);

	@ResponseBody
	@RequestMapping(value = "/queryDataById", method = RequestMethod.POST)
	APIResult<Map<String, Object>> queryDataById(APIRequest request);

	@ResponseBody
	@RequestMapping(value = "/transfer", method = RequestMethod.POST)
	APIResult<List<DataTransferVo>> transfer(List<DataTransferVo> dataTransferVos);

	/**
	 * Takes the same input as transfer but answers with a single map instead of a list of VOs.
	 */
	@ResponseBody
	@RequestMapping(value = "/transferObject", method = RequestMethod.POST)
	APIResult<Map<String, Object>> transferObject(List<DataTransferVo> dataTransferVos);

	@ResponseBody
	@RequestMapping(value = "/transferByIds", method = RequestMethod.POST)
	APIResult<Map<String, Object>> transferByIds(DataTemplateTransferVo dataTemplateTransferVo);

	/**
	 * get answers with the entity, while getById answers with a String for the same kind of id.
	 */
	@ResponseBody
	@RequestMapping(value = "/get", method = RequestMethod.GET)
	APIResult<DataTemplatePo> get(String dataTemplateId);

	@ResponseBody
	@RequestMapping(value = "/getByKey", method = RequestMethod.GET)
	APIResult<String> getByKey(String dataTemplateKey);

	@ResponseBody
	@RequestMapping(value = "/getById", method = RequestMethod.GET)
	APIResult<String> getById(String dataTemplateId);

	/**
	 * The two flags have the same names as those taken by JacksonDataTemplateBuilder.buildData.
	 */
	@ResponseBody
	@RequestMapping(value = "/getBuildDataById", method = RequestMethod.GET)
	APIResult<String> getBuildDataById(String dataTemplateId, boolean isRightsFilter, boolean isFilterForm);

	@ResponseBody
	@RequestMapping(value = "/getBuildDataByKey", method = RequestMethod.GET)
	APIResult<String> getBuildDataByKey(String dataTemplateKey, boolean isRightsFilter, boolean isFilterForm);

	/**
	 * A single string parameter named for several keys; the answer is a map keyed by string.
	 */
	@ResponseBody
	@RequestMapping(value = "/getTemplateData", method = RequestMethod.GET)
	APIResult<Map<String, Object>> getTemplateData(String dataTemplateKeys);

	@ResponseBody
	@RequestMapping(value = "/isKeyExists", method = RequestMethod.GET)
	APIResult<Boolean> isKeyExists(String dataTemplateId, String dataTemplateKey);

	/**
	 * Mapped to POST and returns void, unlike exportDataNew, which answers through APIResult.
	 */
	@ResponseBody
	@RequestMapping(value = "/exportData", method = RequestMethod.POST)
	void exportData(APIRequest request);

	@ResponseBody
	@RequestMapping(value = "/exportDataNew", method = RequestMethod.POST)
	APIResult<Map<String, String>> exportDataNew(APIRequest request);

	/**
	 * A GET endpoint that takes a list of template ids and declares a checked Exception.
	 */
	@ResponseBody
	@RequestMapping(value = "/exportTemplate", method = RequestMethod.GET)
	void exportTemplate(List<String> templateIds) throws Exception;

	/**
	 * Answers with APIResult<Void>, so only its status carries meaning.
	 */
	@ResponseBody
	@RequestMapping(value = "/checkExportData", method = RequestMethod.POST)
	APIResult<Void> checkExportData(APIRequest request);

}
