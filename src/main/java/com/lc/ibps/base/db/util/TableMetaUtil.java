/*
 * Wires data access per data source alias: a JdbcTemplate over the DataSource the IDataSource bean
 * gives for that alias, then a BaseTableMeta using that template and a new Dialect.
 */
package com.lc.ibps.base.db.util;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.framework.table.ITableMeta;

/**
 * 按数据源别名取 JdbcTemplate 与表元数据（空别名为默认数据源）
 */
public class TableMetaUtil {

	public static JdbcTemplate getJdbcTemplateByDsAlias(String dsAlias) {
		return new JdbcTemplate(AppUtil.getBean(IDataSource.class).getDataSource(dsAlias));
	}

	public static ITableMeta getTableMetaByDsAlias(String dsAlias) {
		// Nothing is cached: each call builds a new template and reader.
		BaseTableMeta meta = new BaseTableMeta();
		meta.setJdbcTemplate(getJdbcTemplateByDsAlias(dsAlias));
		meta.setDialect(new Dialect());
		return meta;
	}

}
