/*
 * Holds one version of a form definition. Several versions share a key, and isMain marks the one
 * getMainByFormKey returns.
 */
package com.lc.ibps.form.form.persistence.entity;

/**
 * 表单定义（IBPS_FORM_DEF）：data 为表单定义 JSON，格式见 JacksonFormDefDataBuilder
 */
public class FormDefPo {

	private String id;
	private String key;
	private String name;
	private Integer version;
	/** 是否主版本 Y/N */
	private String isMain;
	private String data;
	/**
	 * Filled by FormDefRepository.getMainByFormKey when withBo is true; buildFormOptionData reads
	 * its boId and treats an empty value as no binding.
	 */
	private FormBoPo formBo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public FormBoPo getFormBo() {
		return formBo;
	}

	public void setFormBo(FormBoPo formBo) {
		this.formBo = formBo;
	}

}
