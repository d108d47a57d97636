/*
 * Reads a spreadsheet into rows of strings, keeping only rows with some text and, when key
 * checking is on, a non-empty first cell.
 */
package com.lc.ibps.components.poi.excel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import com.lc.ibps.components.poi.excel.entity.ImportParams;

/**
 * Excel 导入（xls 或 xlsx）：读第一个工作表，每行为一个字符串列表（单元格按显示的文本，空单元格为空串），表头行也在其中
 */
public class ExcelImportUtil {

	/**
	 * pojoClass 只支持 List（每行一个 List&lt;String&gt;）
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> importExcel(InputStream inputstream, Class<?> pojoClass, ImportParams params) throws IOException {
		if (!List.class.equals(pojoClass)) {
			throw new IllegalArgumentException("Only List rows are supported: " + pojoClass);
		}
		List<T> rows = new ArrayList<>();
		DataFormatter formatter = new DataFormatter();
		// The try block closes the workbook once all rows are read; WorkbookFactory detects xls or
		// xlsx from the content.
		try (Workbook workbook = WorkbookFactory.create(inputstream)) {
			Sheet sheet = workbook.getSheetAt(0);
			for (Row row : sheet) {
				List<String> cells = new ArrayList<>();
				boolean blank = true;
				// getLastCellNum is -1 for a row without cells, hence the max with 0; a missing
				// cell is formatted as an empty string.
				for (int i = 0; i < Math.max(row.getLastCellNum(), 0); i++) {
					String text = formatter.formatCellValue(row.getCell(i));
					blank &= text.isEmpty();
					cells.add(text);
				}
				boolean keyEmpty = cells.isEmpty() || cells.get(0).isEmpty();
				// Example: row ["", "x"] is kept normally but skipped when isKeyIndexVerfiy is
				// true; a row of only empty cells is always skipped.
				if (!blank && !(params.isKeyIndexVerfiy() && keyEmpty)) {
					rows.add((T) cells);
				}
			}
		}
		return rows;
	}

}
