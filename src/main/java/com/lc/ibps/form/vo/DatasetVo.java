/*
 * Query parameters for datasets, covering the data source alias, the source, the type, the dataset
 * and template keys, custom SQL with its parameters, a query name and an external flag.
 */
package com.lc.ibps.form.vo;

/**
 * 数据集查询对象：表、视图、字段列表的条件（external 为 Y 时在 dsAlias 数据源上读取）
 */
public class DatasetVo {

	private String dsAlias;
	private String from;
	private String type;
	private String datasetKey;
	private String templateKey;
	/**
	 * Custom SQL text, held as a plain string.
	 */
	private String sql;
	/**
	 * Parameters for the SQL, held as one unparsed string.
	 */
	private String params;
	private String queryName;
	/**
	 * A string flag, compared with "Y" when deciding to read on the dsAlias data source.
	 */
	private String external;

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDatasetKey() {
		return datasetKey;
	}

	public void setDatasetKey(String datasetKey) {
		this.datasetKey = datasetKey;
	}

	public String getTemplateKey() {
		return templateKey;
	}

	public void setTemplateKey(String templateKey) {
		this.templateKey = templateKey;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	public String getExternal() {
		return external;
	}

	public void setExternal(String external) {
		this.external = external;
	}

	@Override
	public String toString() {
		// Leaves out sql, params and queryName, so logged output stays short.
		return "DatasetVo[dsAlias=" + dsAlias + ", type=" + type + ", from=" + from + ", datasetKey=" + datasetKey + ", templateKey=" + templateKey + ", external=" + external + "]";
	}

}
