/*
 * Bean linking one business-object attribute to a table column, loaded per definition in SN_ order
 * by BoAttrColumnRepository.
 */
package com.lc.ibps.base.bo.persistence.entity;

/**
 * 业务对象属性与表字段的关联（IBPS_BO_ATTR_COLUMN）
 */
public class BoAttrColumnPo {

	/**
	 * Row id of the link itself, not of any data row.
	 */
	private String id;
	/** 业务对象定义ID */
	private String defId;
	/** 属性编码 */
	private String attrCode;
	/** 属性名称 */
	private String attrName;
	/** 字段名 */
	private String columnName;
	/** 字段类型：varchar、number、date、clob */
	private String columnType;
	/** 字段长度 */
	private Integer length;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	/**
	 * The key under which read, empty-data and save code stores this attribute in the model's data
	 * JSON.
	 */
	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	/**
	 * Read from result rows in BoInstanceRepository.toData and named in the INSERT and UPDATE
	 * statements built by DefaultBoInstanceService.
	 */
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	/**
	 * Nullable Integer; the save and read code in this document passes values through without
	 * checking length.
	 */
	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

}
