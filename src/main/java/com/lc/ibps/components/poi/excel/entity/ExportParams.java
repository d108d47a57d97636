/*
 * Holds only the title, fixed at construction; ExcelExportUtil names the sheet from it.
 */
package com.lc.ibps.components.poi.excel.entity;

/**
 * 导出参数：标题（用作工作表名）
 */
public class ExportParams {

	private String title;

	public ExportParams(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

}
