/*
 * Holds one IBPS_DATA_TEMPLATE_FIELD row; DataTemplateRepository.save writes it with an id built
 * from the template id, "-f" and its list position, and loadInternal reads the rows back ordered
 * by SN_.
 */
package com.lc.ibps.form.data.persistence.entity;

/**
 * 数据模板字段（表 IBPS_DATA_TEMPLATE_FIELD）：名称、标签、字段类型与字段选项（JSON）
 */
public class DataTemplateFieldPo {

	private String id;
	private String templateId;
	private String name;
	private String label;
	private String fieldType;
	private String fieldOptions;
	/**
	 * Set by save from the field's position in the template's fields list, starting at 0, so the
	 * order of that list is what a reload gives back.
	 */
	private Integer sn;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getFieldOptions() {
		return fieldOptions;
	}

	public void setFieldOptions(String fieldOptions) {
		this.fieldOptions = fieldOptions;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}

}
