/*
 * Resolves the database type for the current thread.
 */
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;

/**
 * 数据库工具
 */
public class DbUtil {

	/**
	 * 本线程所用数据源的数据库类型；未选别名时为默认数据源的类型
	 */
	public static String getCurDBtype() {
		// The configuration bean is consulted only when the thread has an alias set.
		DataSourceVo vo = DbContextHolder.getDataSource() == null ? null : AppUtil.getBean(IDataSource.class).getDataSourceVo(DbContextHolder.getDataSource());
		// An alias with no configuration also falls back to db.dbType.
		return vo == null ? DataSourceUtil.getDefaultDbType() : vo.getDbType();
	}

}
