/*
 * Read-only pairing of a name with columns; the list is stored and returned as given, so changes
 * made to it show through the Table.
 */
package com.lc.ibps.base.framework.table.model;

import java.util.List;

/**
 * 表或视图：名称与字段
 */
public class Table {

	private String name;
	private List<Column> columnList;

	public Table(String name, List<Column> columnList) {
		this.name = name;
		this.columnList = columnList;
	}

	public String getName() {
		return name;
	}

	public List<Column> getColumnList() {
		return columnList;
	}

}
