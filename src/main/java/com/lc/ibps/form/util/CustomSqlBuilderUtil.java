/*
 * Replaces #{name} parameters in custom SQL, either inline as quoted string literals or as ?
 * placeholders with the values collected in order.
 */
package com.lc.ibps.form.util;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义 SQL 的参数填充
 */
public class CustomSqlBuilderUtil {

	/**
	 * Matches #{name} with optional spaces inside the braces; names may hold letters, digits,
	 * underscores and dots, so "#{ user.id }" captures "user.id".
	 */
	private static final Pattern PARAM = Pattern.compile("#\\{\\s*([A-Za-z0-9_.]+)\\s*}");

	/**
	 * 把 {@code #{name}} 换成参数值的 SQL 字符串字面量（单引号转义）；无值时为 NULL
	 */
	public static String formatParams(String sql, Map<String, Object> params) {
		Matcher m = PARAM.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object v = params == null ? null : params.get(m.group(1));
			// Every value becomes a quoted string with doubled single quotes: O'Neil gives
			// 'O''Neil', the number 5 gives '5', and a missing or null value gives NULL.
			String literal = v == null ? "NULL" : "'" + v.toString().replace("'", "''") + "'";
			// quoteReplacement keeps any $ or \ in a value literal instead of treating it as a
			// group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(literal));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 把 {@code #{name}} 换成 ? 占位符，参数值依次加入 args
	 */
	public static String toParameterSql(String sql, Map<String, Object> params, List<Object> args) {
		Matcher m = PARAM.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// params must not be null here; a missing name adds null. The values are added in
			// placeholder order, so "a=#{x} or b=#{x}" adds x twice.
			args.add(params.get(m.group(1)));
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		return sb.toString();
	}

}
