/*
 * Request to print a PDF: the template id, the form data as JSON text and the business key.
 */
package com.lc.ibps.form.vo;

/**
 * 打印 PDF 请求：模版、表单数据（JSON 文本）、业务主键
 */
public class FormPrintTemplatePdfRequestVo {

	private String formPrintTemplateId;
	/**
	 * JSON text, kept unparsed.
	 */
	private String formData;
	private String pk;

	public String getFormPrintTemplateId() {
		return formPrintTemplateId;
	}

	public void setFormPrintTemplateId(String formPrintTemplateId) {
		this.formPrintTemplateId = formPrintTemplateId;
	}

	public String getFormData() {
		return formData;
	}

	public void setFormData(String formData) {
		this.formData = formData;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

}
