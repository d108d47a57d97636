/*
 * Request carrying data-template input: the JSON data text, the form key, the business object
 * code, the primary key and a page version.
 */
package com.lc.ibps.form.vo;

/**
 * 数据模板请求：模板或表单数据（JSON）、表单key、业务对象编码、主键、页面版本
 */
public class DataTemplateRequestVo {

	/**
	 * JSON text, kept unparsed.
	 */
	private String data;
	private String formKey;
	private String boCode;
	private String pk;
	/**
	 * A boxed Integer, so an absent version stays null rather than 0.
	 */
	private Integer version;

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

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

}
