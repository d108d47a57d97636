/*
 * Holds a row of IBPS_FORM_BO that links a form key to a business object id and code;
 * FormDefRepository loads it by form key and attaches it to a form definition.
 */
package com.lc.ibps.form.form.persistence.entity;

/**
 * 表单绑定的业务对象（IBPS_FORM_BO）
 */
public class FormBoPo {

	private String id;
	private String formKey;
	private String boId;
	private String boCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getBoId() {
		return boId;
	}

	public void setBoId(String boId) {
		this.boId = boId;
	}

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

}
