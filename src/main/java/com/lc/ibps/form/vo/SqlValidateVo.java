/*
 * Request to validate a SQL statement against a data source with parameter values.
 */
package com.lc.ibps.form.vo;

/**
 * SQL 校验：SQL（参数写作 #{name}）、数据源别名、参数 JSON 对象 {"name":值}
 */
public class SqlValidateVo {

	private String sql;
	private String dsAlias;
	/**
	 * Unparsed JSON text, not a map.
	 */
	private String params;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

}
