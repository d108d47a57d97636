/*
 * Declares the POST endpoints under /form/print/template that change print templates: saving from
 * loose fields or a request VO, saving a range on its own, batch removal, copying under a new
 * name, deploying, and setting the main version. Every call answers with APIResult<Void>, so
 * success is reported only through the result status.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.vo.FormPrintTemplateRequestVo;

/**
 * 表单打印模版管理接口
 */
@RequestMapping("/form/print/template")
public interface IFormPrintTemplateMgrService {

	/**
	 * Takes the template id, its content as a string and the form key as separate parameters;
	 * saveVo is the VO-based counterpart.
	 */
	@ResponseBody
	@RequestMapping(value = "/save", method = RequestMethod.POST)
	APIResult<Void> save(String formPrintTemplateId, String data, String formKey);

	@ResponseBody
	@RequestMapping(value = "/saveVo", method = RequestMethod.POST)
	APIResult<Void> saveVo(FormPrintTemplateRequestVo formPrintTemplateRequestVo);

	/**
	 * IFormPrintTemplateService.range is the matching GET by template id.
	 */
	@ResponseBody
	@RequestMapping(value = "/saveRange", method = RequestMethod.POST)
	APIResult<Void> saveRange(String formPrintTemplateId, String range);

	@ResponseBody
	@RequestMapping(value = "/remove", method = RequestMethod.POST)
	APIResult<Void> remove(String[] formPrintTemplateIds);

	@ResponseBody
	@RequestMapping(value = "/copy", method = RequestMethod.POST)
	APIResult<Void> copy(String formPrintTemplateId, String formPrintTemplateName);

	@ResponseBody
	@RequestMapping(value = "/deploy", method = RequestMethod.POST)
	APIResult<Void> deploy(FormPrintTemplateRequestVo formPrintTemplateRequestVo);

	/**
	 * Takes only the id of the template to mark.
	 */
	@ResponseBody
	@RequestMapping(value = "/setMainVersion", method = RequestMethod.POST)
	APIResult<Void> setMainVersion(String formPrintTemplateId);

}
