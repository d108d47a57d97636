/*
 * Holds one version of a print template. key groups the versions, version numbers them, isMain
 * marks the main one and formKey ties the template to a form; FormPrintTemplate reads and writes
 * these fields as columns.
 */
package com.lc.ibps.form.form.persistence.entity;

/**
 * 表单打印模版（IBPS_FORM_PRINT_TPL）：同一 key 的各版本中一个为主版本（isMain 为 Y），
 * 内容格式见 FormPrintTemplateRepository.preview
 */
public class FormPrintTemplatePo {

	private String id;
	private String key;
	private Integer version;
	private String isMain;
	private String formKey;
	private String name;
	private String content;

	/**
	 * 以 po 的内容新建（无 id）
	 */
	public static FormPrintTemplatePo createNewPo(FormPrintTemplatePo po) {
		// Copies every field except id, so passing the copy to FormPrintTemplate.save inserts a
		// new row. version and isMain are copied as well, and deploy replaces them.
		FormPrintTemplatePo newPo = new FormPrintTemplatePo();
		newPo.setKey(po.getKey());
		newPo.setVersion(po.getVersion());
		newPo.setIsMain(po.getIsMain());
		newPo.setFormKey(po.getFormKey());
		newPo.setName(po.getName());
		newPo.setContent(po.getContent());
		return newPo;
	}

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

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
