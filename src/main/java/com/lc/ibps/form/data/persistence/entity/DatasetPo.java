/*
 * Holds one IBPS_DATASET row that DataTemplateRepository turns into the query behind a template:
 * getSelectSql chooses the statement by type, and TableMetaUtil chooses the connection by dsAlias.
 */
package com.lc.ibps.form.data.persistence.entity;

/**
 * 数据集（表 IBPS_DATASET）：类型 TYPE_ 为 table、view、sql 或 thirdparty（见 DatasetType），
 * DS_ALIAS_ 数据源别名（空为默认数据源），FROM_ 表名、视图名或第三方服务 key，SQL_ 为 sql 类型的查询语句，
 * 其中参数写作 {@code #{name}}；PARAMS_ 为参数 JSON 数组 {@code [{"name":"status","value":"A"}]}（value 为取值），
 * CATEGORY_ 为分类。
 */
public class DatasetPo {

	private String id;
	private String key;
	private String name;
	private String type;
	private String dsAlias;
	private String from;
	/**
	 * Read only when type is "sql"; CustomSqlBuilderUtil.toParameterSql turns it into a statement
	 * with ? parameters.
	 */
	private String sql;
	/**
	 * getSelectSql reads each entry's name and value as defaults, which dynamic and request params
	 * then override, e.g. a request status of "B" replaces "A".
	 */
	private String params;
	private String category;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String toString() {
		// Leaves out sql, params, name and category.
		return "DatasetPo[id=" + id + ", key=" + key + ", type=" + type + ", dsAlias=" + dsAlias + ", from=" + from + "]";
	}

}
