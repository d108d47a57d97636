/*
 * Builds every configured DataSource once at startup. The Spring Boot datasource comes first under
 * the default alias, followed by each entry bound from db.datasources. A routing DataSource is
 * published as the primary bean; it looks up the thread's alias set through DbContextHolder. The
 * same two maps also answer configuration lookups by alias. Because routing is not lenient, an
 * alias that was never configured fails instead of reaching the default database.
 */
package com.lc.ibps.base.datasource.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DynamicDataSource;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.framework.table.ITableMeta;

/**
 * 数据源：Spring 的数据源（spring.datasource.*）为默认数据源，别名取属性 db.defaultAlias；
 * 其余在属性中声明：db.datasources[0].alias、.dbType、.url、.username、.password。
 * 应用的 DataSource 为按线程别名路由的 {@link DynamicDataSource}。
 */
@Configuration
public class DataSourceConfig implements IDataSource {

	/**
	 * Insertion order keeps the default alias first in getAllDataSourceVo.
	 */
	private final Map<String, DataSourceVo> vos = new LinkedHashMap<>();
	private final Map<String, DataSource> dataSources = new HashMap<>();
	private final String defaultAlias;

	public DataSourceConfig(Environment env, DataSourceProperties props) {
		// Falls back to "dataSource_default" when db.defaultAlias is unset.
		defaultAlias = env.getProperty(DataSourceUtil.DEFAULT_ALIAS_KEY, DataSourceUtil.DEFAULT_ALIAS);
		DataSourceVo def = new DataSourceVo();
		def.setAlias(defaultAlias);
		def.setDbType(env.getProperty("db.dbType"));
		def.setUrl(props.determineUrl());
		def.setUsername(props.determineUsername());
		def.setPassword(props.determinePassword());
		vos.put(defaultAlias, def);
		// The default connection comes from Spring Boot's datasource properties, so it picks up
		// the driver and pool settings configured there.
		dataSources.put(defaultAlias, props.initializeDataSourceBuilder().build());
		// A missing db.datasources property binds to an empty list.
		for (DataSourceVo vo : Binder.get(env).bind("db.datasources", Bindable.listOf(DataSourceVo.class)).orElse(Collections.emptyList())) {
			vos.put(vo.getAlias(), vo);
			// A later entry with an alias already used replaces the earlier DataSource and
			// configuration under that alias.
			dataSources.put(vo.getAlias(), DataSourceBuilder.create().url(vo.getUrl()).username(vo.getUsername()).password(vo.getPassword()).build());
		}
	}

	@Bean
	@Primary
	public DataSource dataSource() {
		DynamicDataSource routing = new DynamicDataSource();
		// A null lookup key, meaning no alias on the thread, routes here.
		routing.setDefaultTargetDataSource(dataSources.get(defaultAlias));
		routing.setTargetDataSources(new HashMap<Object, Object>(dataSources));
		// With lenient fallback off, AbstractRoutingDataSource throws IllegalStateException for an
		// unknown alias.
		routing.setLenientFallback(false);
		return routing;
	}

	@Bean
	public ITableMeta tableMeta(JdbcTemplate jdbcTemplate) {
		BaseTableMeta meta = new BaseTableMeta();
		meta.setJdbcTemplate(jdbcTemplate);
		meta.setDialect(new Dialect());
		return meta;
	}

	@Override
	public DataSourceVo getDataSourceVo(String dsAlias) {
		return vos.get(dsAlias);
	}

	@Override
	public List<DataSourceVo> getAllDataSourceVo() {
		// The list is new, but its elements are the configuration objects held in this bean.
		return new ArrayList<>(vos.values());
	}

	@Override
	public DataSource getDataSource(String dsAlias) {
		// A null or empty alias selects the default data source.
		DataSource ds = dataSources.get(StringUtil.isEmpty(dsAlias) ? defaultAlias : dsAlias);
		if (ds == null) {
			throw new IllegalArgumentException("Data source alias not configured: " + dsAlias);
		}
		return ds;
	}

}
