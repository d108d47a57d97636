/*
 * Reads the default data source alias and the database type from application properties.
 */
package com.lc.ibps.base.datasource.dynamic;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 默认数据源的别名（属性 db.defaultAlias）与数据库类型（属性 db.dbType）
 */
public class DataSourceUtil {

	public static final String DEFAULT_ALIAS_KEY = "db.defaultAlias";
	public static final String DEFAULT_ALIAS = "dataSource_default";

	public static String getDefaultDsAlias() {
		// Falls back to "dataSource_default" when the property is unset.
		return AppUtil.getProperty(DEFAULT_ALIAS_KEY, String.class, DEFAULT_ALIAS);
	}

	public static String getDefaultDbType() {
		// Null when db.dbType is unset.
		return AppUtil.getProperty("db.dbType");
	}

}
