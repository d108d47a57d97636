/*
 * Declares the write side of the /data/template HTTP contract: saving templates from raw JSON text
 * or a request VO, removing and copying templates, assigning a category, importing a template
 * file, uploading files, and saving or removing the form data shown through a template. It shares
 * its base path with IDataTemplateService, so the two interfaces must keep their sub-paths
 * distinct. Every endpoint is POST and answers with APIResult.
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
 * 数据模板管理接口：模板与表单数据的保存、删除、导入
 */
@RequestMapping("/data/template")
public interface IDataTemplateMgrService {

	/**
	 * Takes the whole template as one JSON string; saveVo takes it inside a DataTemplateRequestVo.
	 */
	@ResponseBody
	@RequestMapping(value = "/save", method = RequestMethod.POST)
	APIResult<String> save(String data);

	@ResponseBody
	@RequestMapping(value = "/saveVo", method = RequestMethod.POST)
	APIResult<String> saveVo(DataTemplateRequestVo dataTemplateRequestVo);

	@ResponseBody
	@RequestMapping(value = "/remove", method = RequestMethod.POST)
	APIResult<Void> remove(String[] dataTemplateIds);

	/**
	 * The only endpoint in this interface that declares a checked Exception, so callers must
	 * handle it.
	 */
	@ResponseBody
	@RequestMapping(value = "/importTemplate", method = RequestMethod.POST)
	APIResult<Void> importTemplate(MultipartFile file) throws Exception;

	/**
	 * removeFormData is overloaded: this variant is mapped to /removeFormDataByFormKey and takes a
	 * form key plus ids, and the next is mapped to /removeFormData and takes a request VO.
	 */
	@ResponseBody
	@RequestMapping(value = "/removeFormDataByFormKey", method = RequestMethod.POST)
	APIResult<Void> removeFormData(String formKey, String[] ids);

	@ResponseBody
	@RequestMapping(value = "/removeFormData", method = RequestMethod.POST)
	APIResult<Void> removeFormData(DataTemplateDataRemoveRequestVo dataTemplateDataRemoveRequestVo);

	/**
	 * Takes the same request VO as removeFormData but is mapped to its own path.
	 */
	@ResponseBody
	@RequestMapping(value = "/removeFormDataByLogic", method = RequestMethod.POST)
	APIResult<Void> removeFormDataByLogic(DataTemplateDataRemoveRequestVo dataTemplateDataRemoveRequestVo);

	@ResponseBody
	@RequestMapping(value = "/saveFormDataVo", method = RequestMethod.POST)
	APIResult<Void> saveFormDataVo(DataTemplateRequestVo dataTemplateRequestVo);

	/**
	 * Answers with a list of string lists built from the uploaded file.
	 */
	@ResponseBody
	@RequestMapping(value = "/upload", method = RequestMethod.POST)
	APIResult<List<List<String>>> upload(MultipartFile file);

	@ResponseBody
	@RequestMapping(value = "/saveUploadVo", method = RequestMethod.POST)
	APIResult<String> saveUploadVo(DataTemplateRequestVo dataTemplateRequestVo);

	@ResponseBody
	@RequestMapping(value = "/copy", method = RequestMethod.POST)
	APIResult<Void> copy(DataTemplatePo dataTemplatePo);

	/**
	 * Assigns one category, typeId, to a batch of templates in a single request.
	 */
	@ResponseBody
	@RequestMapping(value = "/setCategory", method = RequestMethod.POST)
	APIResult<Void> setCategory(String typeId, String[] dataTemplateIds);

}
