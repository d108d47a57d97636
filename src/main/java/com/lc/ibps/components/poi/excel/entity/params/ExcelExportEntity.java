/*
 * An immutable pair that describes one export column; both values are fixed at construction
 * because there are no setters.
 */
package com.lc.ibps.components.poi.excel.entity.params;

/**
 * 导出列：表头名称 name，取值的键 key
 */
public class ExcelExportEntity {

	private String name;
	private String key;

	/**
	 * Neither argument is checked, so either value may be null.
	 */
	public ExcelExportEntity(String name, String key) {
		this.name = name;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

}
