/*
 * Request to save or publish a form print template, keyed by template id, form key and template
 * key, with a main flag and a version.
 */
package com.lc.ibps.form.vo;

/**
 * 表单打印模版保存、发布请求：data 为 {"name":..,"content":..}
 */
public class FormPrintTemplateRequestVo {

	private String formPrintTemplateId;
	private String data;
	private String formKey;
	private String key;
	/**
	 * A string flag; the repository treats a template as main only when IS_MAIN_ is 'Y'.
	 */
	private String isMain;
	/**
	 * Boxed, so it stays null when not sent.
	 */
	private Integer version;

	public String getFormPrintTemplateId() {
		return formPrintTemplateId;
	}

	public void setFormPrintTemplateId(String formPrintTemplateId) {
		this.formPrintTemplateId = formPrintTemplateId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

}
