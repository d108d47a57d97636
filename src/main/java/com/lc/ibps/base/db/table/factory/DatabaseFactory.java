/*
 * Ignores dbType: every call returns a new instance of the single shared class, never a cached
 * one.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.table.base.BaseViewOperator;
import com.lc.ibps.base.framework.table.IViewOperator;

/**
 * 按数据库类型取元数据读取器与方言；读取用 JDBC 元数据，各类型共用一种实现
 */
public class DatabaseFactory {

	/**
	 * Comes back with no JdbcTemplate or Dialect set; the caller supplies them through the
	 * setters.
	 */
	public static IViewOperator getViewOperator(String dbType) {
		return new BaseViewOperator();
	}

	public static Dialect getDialect(String dbType) {
		return new Dialect();
	}

	public static BaseTableMeta getTableMetaByDbType(String dbType) {
		return new BaseTableMeta();
	}

}
