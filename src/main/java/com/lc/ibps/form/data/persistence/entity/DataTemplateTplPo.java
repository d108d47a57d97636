/*
 * Holds one IBPS_DATA_TEMPLATE_TPL row; apart from ids, key, name, type and order, every column is
 * carried as plain text, and save writes the values as they are without parsing them.
 */
package com.lc.ibps.form.data.persistence.entity;

/**
 * 数据模板的模板（表 IBPS_DATA_TEMPLATE_TPL）：类型、属性、展示字段、过滤条件、排序、导出字段（均为 JSON 文本）、是否分页
 */
public class DataTemplateTplPo {

	/**
	 * Built in save from the template id, "-t" and the counter described at sn, e.g. "-t2" for the
	 * first tpl of a template with two fields.
	 */
	private String id;
	private String templateId;
	private String key;
	private String name;
	private String templateType;
	private String attrs;
	private String displayColumns;
	private String filterConditions;
	private String sortColumns;
	private String exportColumns;
	/**
	 * Kept as a string, not a boolean, and passed to the database unchanged.
	 */
	private String needPage;
	/**
	 * Shares one counter with the fields in save: with two fields the tpls get SN_ 2, 3 and so on,
	 * which still keeps them in list order when loadInternal sorts by SN_.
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

	public String getTemplateType() {
		return templateType;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public String getAttrs() {
		return attrs;
	}

	public void setAttrs(String attrs) {
		this.attrs = attrs;
	}

	public String getDisplayColumns() {
		return displayColumns;
	}

	public void setDisplayColumns(String displayColumns) {
		this.displayColumns = displayColumns;
	}

	public String getFilterConditions() {
		return filterConditions;
	}

	public void setFilterConditions(String filterConditions) {
		this.filterConditions = filterConditions;
	}

	public String getSortColumns() {
		return sortColumns;
	}

	public void setSortColumns(String sortColumns) {
		this.sortColumns = sortColumns;
	}

	public String getExportColumns() {
		return exportColumns;
	}

	public void setExportColumns(String exportColumns) {
		this.exportColumns = exportColumns;
	}

	public String getNeedPage() {
		return needPage;
	}

	public void setNeedPage(String needPage) {
		this.needPage = needPage;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}

}
