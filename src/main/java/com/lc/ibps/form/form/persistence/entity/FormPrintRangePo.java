/*
 * Holds one range item of a print template; FormPrintRange.save writes these rows, one trimmed
 * item each, under the template id.
 */
package com.lc.ibps.form.form.persistence.entity;

/**
 * 表单打印模版的使用范围（IBPS_FORM_PRINT_RANGE），一行一项
 */
public class FormPrintRangePo {

	private String id;
	private String templateId;
	private String range;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

}
