/*
 * Keeps the current thread's data source alias for routing.
 */
package com.lc.ibps.base.datasource.dynamic;

/**
 * 当前线程使用的数据源别名，由 {@link DynamicDataSource} 据此选取数据源；未设置时用默认数据源
 */
public class DbContextHolder {

	/**
	 * The value stays on the thread until cleared, so later work on a reused pooled thread would
	 * keep routing to it.
	 */
	private static final ThreadLocal<String> ALIAS = new ThreadLocal<>();

	/**
	 * 设置别名；各数据库类型共用一种实现，dbType 不影响选取
	 */
	public static void setDataSource(String dsAlias, String dbType) {
		// Only the alias is kept, and dbType is ignored.
		ALIAS.set(dsAlias);
	}

	public static String getDataSource() {
		return ALIAS.get();
	}

	public static void clearDataSource() {
		ALIAS.remove();
	}

}
