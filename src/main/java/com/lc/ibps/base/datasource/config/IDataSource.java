package com.lc.ibps.base.datasource.config;

import java.util.List;

import javax.sql.DataSource;

import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

/**
 * 已配置的数据源
 */
public interface IDataSource {

	/**
	 * 别名的数据源配置，未配置时为 null
	 */
	DataSourceVo getDataSourceVo(String dsAlias);

	/**
	 * 全部数据源配置，默认数据源在前
	 */
	List<DataSourceVo> getAllDataSourceVo();

	/**
	 * 别名的数据源（空别名为默认数据源），未配置的别名抛 IllegalArgumentException
	 */
	DataSource getDataSource(String dsAlias);

}
