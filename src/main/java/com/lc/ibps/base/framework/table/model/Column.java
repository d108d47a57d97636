/*
 * Mutable description of one column, built either empty and filled through the setters or all at
 * once through the four-argument constructor; when left unset, length is 0 and the strings are
 * null.
 */
package com.lc.ibps.base.framework.table.model;

/**
 * 表或视图的字段：名称、类型、长度与注释
 */
public class Column {

	private String name;
	private String columnType;
	private int length;
	private String comment;

	public Column() {
	}

	public Column(String name, String columnType, int length, String comment) {
		this.name = name;
		this.columnType = columnType;
		this.length = length;
		this.comment = comment;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
