/*
 * Declares the read and output endpoints under /form/print/template: paged queries, fetching one
 * template, PDF output in two forms, and reading a template's range. pdf returns void and is not
 * wrapped in APIResult, while getPdf is a GET that takes the template id, the form data as a
 * string and a primary key.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormPrintTemplatePo;
import com.lc.ibps.form.vo.FormPrintTemplatePdfRequestVo;

/**
 * 表单打印模版查询与打印接口
 */
@RequestMapping("/form/print/template")
public interface IFormPrintTemplateService {

	@ResponseBody
	@RequestMapping(value = "/query", method = RequestMethod.POST)
	APIResult<APIPageList<FormPrintTemplatePo>> query(APIRequest request);

	@ResponseBody
	@RequestMapping(value = "/get", method = RequestMethod.GET)
	APIResult<FormPrintTemplatePo> get(String formPrintTemplateId);

	/**
	 * 按模版 key 的主版本输出 PDF
	 */
	@ResponseBody
	@RequestMapping(value = "/pdf", method = RequestMethod.POST)
	void pdf(FormPrintTemplatePdfRequestVo vo);

	/**
	 * 按给定模版输出 PDF
	 */
	@ResponseBody
	@RequestMapping(value = "/getPdf", method = RequestMethod.GET)
	APIResult<Void> getPdf(String formPrintTemplateId, String formData, String pk);

	/**
	 * Answers with the range as text for a single template id.
	 */
	@ResponseBody
	@RequestMapping(value = "/range", method = RequestMethod.GET)
	APIResult<String> range(String formPrintTemplateId);

}
