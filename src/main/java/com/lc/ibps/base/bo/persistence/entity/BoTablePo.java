/*
 * Bean for the table behind a business-object definition; BoTableRepository fills columns after
 * loading the row.
 */
package com.lc.ibps.base.bo.persistence.entity;

import java.util.List;

/**
 * 业务对象定义对应的表（IBPS_BO_TABLE），字段为其属性关联的字段
 */
public class BoTablePo {

	/**
	 * Row id of the table record; the save and read code finds tables by defId instead.
	 */
	private String id;
	/** 业务对象定义ID */
	private String defId;
	/** 表名 */
	private String name;
	/** 表注释 */
	private String comment;
	/** 主键字段 */
	private String pk;
	/** 字段 */
	private List<BoAttrColumnPo> columns;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	/**
	 * Null until BoTableRepository.withColumns sets it. Update statements assign every listed
	 * column, so absent attributes are written as null.
	 */
	public List<BoAttrColumnPo> getColumns() {
		return columns;
	}

	public void setColumns(List<BoAttrColumnPo> columns) {
		this.columns = columns;
	}

}
