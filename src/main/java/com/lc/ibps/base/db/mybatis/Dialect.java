/*
 * Wraps SQL for paging and counting.
 */
package com.lc.ibps.base.db.mybatis;

/**
 * 数据库方言：分页与计数语句（H2、MySQL、PostgreSQL 共用 LIMIT/OFFSET）
 */
public class Dialect {

	/**
	 * 分页语句，末尾两个参数依次为条数和偏移
	 */
	public String getLimitString(String sql) {
		// For example, "SELECT * FROM t" becomes "SELECT * FROM t LIMIT ? OFFSET ?".
		return sql + " LIMIT ? OFFSET ?";
	}

	public String getCountString(String sql) {
		// The derived table is given an alias, because MySQL and PostgreSQL reject unnamed
		// subqueries in FROM.
		return "SELECT COUNT(*) FROM (" + sql + ") C_";
	}

}
