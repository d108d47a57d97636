/*
 * Pairs a list of data models with their save statements, kept together.
 */
package com.lc.ibps.base.bo.model;

import java.util.List;
import java.util.Map;

/**
 * 数据模型及其保存语句（语句 -> 参数行）
 */
public class DataSqlVo {

	private List<DataObjectModel> models;
	/**
	 * Each key is the SQL text, and each Object[] in its list is one parameter row for a batch run
	 * of that statement.
	 */
	private Map<String, List<Object[]>> sqls;

	public DataSqlVo(List<DataObjectModel> models, Map<String, List<Object[]>> sqls) {
		this.models = models;
		this.sqls = sqls;
	}

	public List<DataObjectModel> getModels() {
		return models;
	}

	public Map<String, List<Object[]>> getSqls() {
		return sqls;
	}

}
