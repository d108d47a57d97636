/*
 * Turns table maps, entity Column lists and JDBC result-set metadata into lists of small ordered
 * string maps. buildTable sorts tables by name, and both buildColumnByComment overloads pass each
 * column through column, which fills name, label, type and queryName with the same fallback rules.
 */
package com.lc.ibps.form.data.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * 表与字段列表的构建
 */
public class TableDataBuilder {

	/**
	 * 名称→注释 转为按名称排序的 [{"name":..,"comment":..}]（无注释时用名称）
	 */
	public static List<Map<String, String>> buildTable(Map<String, String> tables) {
		List<Map<String, String>> list = new ArrayList<>();
		// Copying into a TreeMap orders the entries by the names' natural order, e.g. {b:null,
		// a:"Alpha"} gives [{a, Alpha}, {b, b}].
		new TreeMap<>(tables).forEach((name, comment) -> {
			Map<String, String> m = new LinkedHashMap<>();
			m.put("name", name);
			m.put("comment", StringUtil.isEmpty(comment) ? name : comment);
			list.add(m);
		});
		return list;
	}

	/**
	 * 字段列表：每个字段 {"name":字段名,"label":注释或字段名,"type":类型,"queryName":查询名.字段名（无查询名时为字段名）}
	 */
	public static List<Map<String, String>> buildColumnByComment(List<Column> columns, String queryName) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Column c : columns) {
			list.add(column(c.getName(), c.getComment(), c.getColumnType(), queryName));
		}
		return list;
	}

	/**
	 * SQL 结果集的字段列表（无注释，label 为字段名）
	 */
	public static List<Map<String, String>> buildColumnByComment(SqlRowSetMetaData meta, String queryName) {
		List<Map<String, String>> list = new ArrayList<>();
		// JDBC columns are numbered from 1 through getColumnCount; getColumnLabel returns any SQL
		// alias, and no comment is passed, so the label falls back to the name.
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			list.add(column(meta.getColumnLabel(i), null, meta.getColumnTypeName(i), queryName));
		}
		return list;
	}

	private static Map<String, String> column(String name, String comment, String type, String queryName) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("name", name);
		m.put("label", StringUtil.isEmpty(comment) ? name : comment);
		m.put("type", type);
		// With queryName "t" and name "id" this gives "t.id"; an empty queryName leaves just "id".
		m.put("queryName", StringUtil.isEmpty(queryName) ? name : queryName + "." + name);
		return m;
	}

}
