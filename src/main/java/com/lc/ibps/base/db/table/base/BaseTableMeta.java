/*
 * Reads table and column metadata from the current catalog and schema through JDBC
 * DatabaseMetaData. Each method borrows a connection via JdbcTemplate and closes its result set
 * before returning. Table names are filtered on the client by a case-insensitive substring, while
 * column lookup first converts the table name to the case the database stores.
 */
package com.lc.ibps.base.db.table.base;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * 由 JDBC DatabaseMetaData 读取当前 schema 的表与字段，各数据库类型共用
 */
public class BaseTableMeta implements ITableMeta {

	protected JdbcTemplate jdbcTemplate;
	protected Dialect dialect;

	@Override
	public Map<String, String> getTablesByName(String name) {
		// Returns only base tables, sorted by name, mapped to their remarks.
		return getObjects(name, "TABLE");
	}

	/**
	 * 表或视图的字段，名称按数据库的大小写规则
	 */
	public List<Column> getColumnsByTableName(String tableName) {
		return jdbcTemplate.execute((ConnectionCallback<List<Column>>) con -> {
			DatabaseMetaData md = con.getMetaData();
			// Metadata patterns match the stored case, so on a database that stores upper case,
			// "bo_user" is looked up as "BO_USER".
			String name = md.storesUpperCaseIdentifiers() ? tableName.toUpperCase(Locale.ROOT)
					: md.storesLowerCaseIdentifiers() ? tableName.toLowerCase(Locale.ROOT) : tableName;
			List<Column> columns = new ArrayList<>();
			try (ResultSet rs = md.getColumns(con.getCatalog(), con.getSchema(), name, "%")) {
				while (rs.next()) {
					// Each column keeps its type name, size and remarks as reported by the driver.
					columns.add(new Column(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"), rs.getString("REMARKS")));
				}
			}
			return columns;
		});
	}

	/**
	 * 名称包含 name（不分大小写，空为全部）的某类对象（TABLE 或 VIEW）：名称→注释
	 */
	protected Map<String, String> getObjects(String name, String type) {
		// A null or empty name becomes "", which every table name contains.
		String part = StringUtil.isEmpty(name) ? "" : name.toLowerCase(Locale.ROOT);
		return jdbcTemplate.execute((ConnectionCallback<Map<String, String>>) con -> {
			// TreeMap returns the names in sorted order.
			Map<String, String> map = new TreeMap<>();
			// Fetches every object of the type in the schema and filters by name afterwards, so
			// matching ignores case.
			try (ResultSet rs = con.getMetaData().getTables(con.getCatalog(), con.getSchema(), "%", new String[] { type })) {
				while (rs.next()) {
					String table = rs.getString("TABLE_NAME");
					// For example, part "user" matches both "BO_USER" and "user_role".
					if (table.toLowerCase(Locale.ROOT).contains(part)) {
						map.put(table, rs.getString("REMARKS"));
					}
				}
			}
			return map;
		});
	}


	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

}
