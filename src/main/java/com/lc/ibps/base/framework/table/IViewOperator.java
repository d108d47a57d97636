/*
 * Contract for reading views: implementations read through the JdbcTemplate and Dialect supplied
 * by the setters, which DatabaseFactory leaves unset.
 */
package com.lc.ibps.base.framework.table;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.framework.table.model.Table;

/**
 * 视图的元数据
 */
public interface IViewOperator {

	/**
	 * 名称包含 name（不分大小写，空为全部）的视图名
	 */
	List<String> getViews(String name);

	/**
	 * 视图及其字段
	 */
	Table getModelByViewName(String name);

	void setJdbcTemplate(JdbcTemplate jdbcTemplate);

	void setDialect(Dialect dialect);

}
