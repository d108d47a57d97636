/*
 * Declares the HTTP contract under /bo/instance for business-object data instances: building a
 * data object from a definition code and version, merging, saving, fetching and removing
 * instances, and building or putting data object models. Every method is marked @ResponseBody and
 * wraps its payload in APIResult. The two calls that take only strings and a version number use
 * GET, and all the others use POST, including removeDataObject with its id array.
 */
package com.lc.ibps.form.api;

import java.util.List;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 业务对象数据实例接口
 */
@RequestMapping("/bo/instance")
public interface IBoInstanceService {

	/**
	 * The overload mapped to /createDataObjectByVo takes a DataObjectVo instead; the two share a
	 * Java name but have separate paths.
	 */
	@ResponseBody
	@RequestMapping(value = "/createDataObject", method = RequestMethod.GET)
	APIResult<DataObjectModel> createDataObject(String boCode, Integer boVersion);

	@ResponseBody
	@RequestMapping(value = "/createDataObjectByVo", method = RequestMethod.POST)
	APIResult<DataObjectModel> createDataObject(DataObjectVo dataObjectVo);

	/**
	 * The reply carries a BoResultVo rather than the saved data object itself.
	 */
	@ResponseBody
	@RequestMapping(value = "/save", method = RequestMethod.POST)
	APIResult<BoResultVo> save(DataObjectModel dataObject);

	@ResponseBody
	@RequestMapping(value = "/mergeDataObject", method = RequestMethod.POST)
	APIResult<DataObjectModel> mergeDataObject(DataObjectModel dataObject);

	@ResponseBody
	@RequestMapping(value = "/getDataObject", method = RequestMethod.GET)
	APIResult<DataObjectModel> getDataObject(String saveMode, String bizId, String boCode, Integer boVersion);

	/**
	 * Deletes a batch of ids in one call and is mapped to POST, even though it takes only simple
	 * values.
	 */
	@ResponseBody
	@RequestMapping(value = "/removeDataObject", method = RequestMethod.POST)
	APIResult<Void> removeDataObject(String saveMode, String boCode, Integer boVersion, String[] ids);

	@ResponseBody
	@RequestMapping(value = "/getDataObjectModel", method = RequestMethod.POST)
	APIResult<DataObjectModel> getDataObjectModel(DataObjectModel model);

	/**
	 * The plural form of getDataObjectModel: the same input type yields a list of models.
	 */
	@ResponseBody
	@RequestMapping(value = "/getDataObjectModels", method = RequestMethod.POST)
	APIResult<List<DataObjectModel>> getDataObjectModels(DataObjectModel model);

	/**
	 * Takes a sub-definition, BoDefPo, rather than a model, and answers with a DataObjectModel.
	 */
	@ResponseBody
	@RequestMapping(value = "/createSubDataObjectModel", method = RequestMethod.POST)
	APIResult<DataObjectModel> createSubDataObjectModel(BoDefPo subBoDef);

	@ResponseBody
	@RequestMapping(value = "/putDataObjectModel", method = RequestMethod.POST)
	APIResult<DataObjectModel> putDataObjectModel(DataObjectModel model);

}
