/*
 * Builds an in-memory xlsx workbook and returns it unsaved and open, leaving the caller to write
 * and close it. Column order follows entityList for both the header and the data cells.
 */
package com.lc.ibps.components.poi.excel;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.lc.ibps.components.poi.excel.entity.ExportParams;
import com.lc.ibps.components.poi.excel.entity.params.ExcelExportEntity;

/**
 * Excel 导出（xlsx）：一个以标题命名的工作表，首行为各列名称，其后每条数据一行（数据为 Map，按列的 key 取值）
 */
public class ExcelExportUtil {

	public static Workbook exportExcel(ExportParams params, List<ExcelExportEntity> entityList, Collection<?> dataSet) {
		Workbook workbook = new XSSFWorkbook();
		String title = params.getTitle();
		// POI's createSafeSheetName replaces characters not allowed in sheet names and cuts the
		// name to 31 characters.
		Sheet sheet = title == null || title.isEmpty() ? workbook.createSheet() : workbook.createSheet(WorkbookUtil.createSafeSheetName(title));
		Row head = sheet.createRow(0);
		for (int i = 0; i < entityList.size(); i++) {
			head.createCell(i).setCellValue(entityList.get(i).getName());
		}
		int rowNum = 1;
		for (Object data : dataSet) {
			// Each data item must be a Map, or this cast throws ClassCastException.
			Map<?, ?> map = (Map<?, ?>) data;
			Row row = sheet.createRow(rowNum++);
			for (int i = 0; i < entityList.size(); i++) {
				Object value = map.get(entityList.get(i).getKey());
				// Numbers become numeric cells via double, null values leave no cell, and anything
				// else is written as its toString text.
				if (value instanceof Number) {
					row.createCell(i).setCellValue(((Number) value).doubleValue());
				} else if (value != null) {
					row.createCell(i).setCellValue(value.toString());
				}
			}
		}
		return workbook;
	}

}
