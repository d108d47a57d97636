/*
 * Routes each connection request to the data source for the current thread's alias.
 */
package com.lc.ibps.base.datasource.dynamic;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 按 {@link DbContextHolder} 的别名选取数据源的路由数据源；无别名用默认数据源，未配置的别名报错
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

	@Override
	protected Object determineCurrentLookupKey() {
		String alias = DbContextHolder.getDataSource();
		// Mapping an empty alias to null makes AbstractRoutingDataSource use the default target.
		return StringUtil.isEmpty(alias) ? null : alias;
	}

}
