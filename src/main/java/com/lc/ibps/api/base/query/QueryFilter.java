/*
 * Collects conditions, sorts, paging and free parameters, then wraps a caller's SELECT as a
 * derived table to filter, order and page it. Conditions enter through addFilter,
 * addFilterWithRealValue or addQueryParameter, and sorts through addSort; each field name is
 * checked against FIELD because it is pasted into the SQL text. query calls getWhereSql and
 * getOrderBySql and binds arguments in placeholder order. When a page is set, query runs a count
 * query and then a limited query through Dialect.
 */
package com.lc.ibps.api.base.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;

/**
 * 查询过滤器：条件、排序、分页与普通参数，在查询语句外包一层转成带参数的 SQL。
 * 请求参数 {@code Q^字段^类型运算} 成为条件：类型 S 字符串、N 数字、D 日期（按字符串比较）；
 * 运算为空等于，L 包含，LL 以其结尾，LR 以其开头，NE 不等于，G 大于，GE 大于等于，LT 小于，LE 小于等于，
 * IN 逗号分隔的多值之一（如 {@code Q^NAME_^SL}、{@code Q^AGE_^NGE}）。
 */
public class QueryFilter {

	/**
	 * The first character must be a letter or underscore, followed by letters, digits, underscores
	 * or dots. "T_.NAME_" passes; "NAME_ OR 1=1" fails on the spaces.
	 */
	private static final Pattern FIELD = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

	/**
	 * Entries are kept in insertion order, and getWhereSql emits them in that order joined by AND.
	 */
	private final List<Object[]> conditions = new ArrayList<>();
	/**
	 * Insertion order is ORDER BY order. Adding a field again only replaces its direction and
	 * keeps its first position.
	 */
	private final Map<String, String> sorts = new LinkedHashMap<>();
	/**
	 * Only stored and returned here; getWhereSql and query do not read these values.
	 */
	private final Map<String, Object> params = new LinkedHashMap<>();
	/**
	 * Null means query returns every row with no count query.
	 */
	private Page page;

	/**
	 * 加一个条件：value 为 SQL 里比较的值（LIKE 已带 %），realValue 为原始输入值
	 */
	public QueryFilter addFilterWithRealValue(String field, Object value, Object realValue, QueryOP op) {
		// Checked before storing, so a bad field throws at once and never reaches getWhereSql.
		checkField(field);
		conditions.add(new Object[] { field, value, realValue, op });
		return this;
	}

	private static void checkField(String field) {
		if (!FIELD.matcher(field).matches()) {
			throw new IllegalArgumentException("Illegal field: " + field);
		}
	}

	public QueryFilter addFilter(String field, Object value, QueryOP op) {
		return addFilterWithRealValue(field, value, value, op);
	}

	/**
	 * 按 {@code Q^字段^类型运算} 参数加条件
	 */
	public QueryFilter addQueryParameter(String key, String value) {
		// A key without a second ^ part has no parts[1] and throws. A missing type part defaults
		// to "S", which means string equality.
		String[] parts = key.split("\\^");
		String field = parts[1];
		String type = parts.length > 2 ? parts[2] : "S";
		// The operator is the type minus its first letter, so "NGE" gives "GE" and a bare "N" or
		// "S" gives "" (equal).
		String opCode = type.length() > 1 ? type.substring(1) : "";
		// Only numeric non-IN conditions are parsed, and a non-numeric value then throws
		// NumberFormatException. The LIKE cases below use the raw string, not v.
		Object v = type.startsWith("N") && !"IN".equals(opCode) ? new BigDecimal(value) : value;
		switch (opCode) {
		case "L": return addFilterWithRealValue(field, "%" + value + "%", value, QueryOP.LIKE);
		case "LL": return addFilterWithRealValue(field, "%" + value, value, QueryOP.LIKE);
		case "LR": return addFilterWithRealValue(field, value + "%", value, QueryOP.LIKE);
		case "NE": return addFilter(field, v, QueryOP.NOT_EQUAL);
		case "G": return addFilter(field, v, QueryOP.GREAT);
		case "GE": return addFilter(field, v, QueryOP.GREAT_EQUAL);
		case "LT": return addFilter(field, v, QueryOP.LESS);
		case "LE": return addFilter(field, v, QueryOP.LESS_EQUAL);
		// The raw comma-separated string is kept; getWhereSql splits it into values when it builds
		// the SQL.
		case "IN": return addFilter(field, value, QueryOP.IN);
		default: return addFilter(field, v, QueryOP.EQUAL);
		}
	}

	public QueryFilter addSort(String field, String direction) {
		checkField(field);
		sorts.put(field, "DESC".equalsIgnoreCase(direction) ? "DESC" : "ASC");
		return this;
	}

	/**
	 * 排序：字段 → ASC/DESC
	 */
	public Map<String, String> getSorts() {
		return sorts;
	}

	public void addParamsFilter(String key, Object value) {
		params.put(key, value);
	}

	public Map<String, Object> getParams() {
		return params;
	}

	/**
	 * 条件：{字段, 比较值, 原始值, 运算符}
	 */
	public List<Object[]> getConditions() {
		return conditions;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * WHERE 子句（无条件时为空串），比较值依次加入 args
	 */
	public String getWhereSql(List<Object> args) {
		StringBuilder sql = new StringBuilder();
		for (Object[] c : conditions) {
			// The first condition opens WHERE and each later one adds AND. Only the field name and
			// operator text enter the SQL; values go into args.
			sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(c[0]).append(' ').append(((QueryOP) c[3]).op());
			if (c[3] == QueryOP.IN) {
				// A Collection is bound element by element, and anything else is split on commas.
				// For example, "a,b,c" gives "IN (?, ?, ?)" and adds a, b and c to args.
				Collection<?> values = c[1] instanceof Collection ? (Collection<?>) c[1] : Arrays.asList(String.valueOf(c[1]).split(","));
				sql.append(" (").append(String.join(", ", java.util.Collections.nCopies(values.size(), "?"))).append(')');
				args.addAll(values);
			} else {
				sql.append(" ?");
				args.add(c[1]);
			}
		}
		return sql.toString();
	}

	/**
	 * ORDER BY 子句（无排序时为空串）
	 */
	public String getOrderBySql() {
		StringBuilder sql = new StringBuilder();
		// Sorts come out in map order: ORDER BY for the first, then comma-separated, each followed
		// by ASC or DESC.
		sorts.forEach((f, d) -> sql.append(sql.length() == 0 ? " ORDER BY " : ", ").append(f).append(' ').append(d));
		return sql.toString();
	}

	/**
	 * 在给定查询外加上条件、排序与分页后执行；有分页时返回带分页结果的 {@link PageList}
	 */
	public <T> List<T> query(JdbcTemplate jdbcTemplate, String sql, RowMapper<T> rowMapper, Object... sqlArgs) {
		// The caller's arguments go first because the inner query's placeholders come before the
		// WHERE placeholders in the final text.
		List<Object> args = new ArrayList<>(Arrays.asList(sqlArgs));
		// Wrapping the inner query as alias T_ lets conditions name the inner result's columns
		// whatever the inner query joins.
		String full = "SELECT * FROM (" + sql + ") T_" + getWhereSql(args);
		if (page == null) {
			return jdbcTemplate.query(full + getOrderBySql(), rowMapper, args.toArray());
		}
		Dialect dialect = new Dialect();
		// The count runs on the filtered query without ORDER BY, with the same arguments. A null
		// result is treated as 0 below.
		Integer total = jdbcTemplate.queryForObject(dialect.getCountString(full), Integer.class, args.toArray());
		// Page size and then offset are appended after all filter arguments, for the placeholders
		// that getLimitString adds at the end.
		args.add(page.getPageSize());
		args.add(page.getOffset());
		List<T> rows = jdbcTemplate.query(dialect.getLimitString(full + getOrderBySql()), rowMapper, args.toArray());
		return new PageList<>(rows, new PageResult(page.getPageNo(), page.getPageSize(), total == null ? 0 : total));
	}

}
