/*
 * Maps result rows to beans with Spring's BeanPropertyRowMapper, changing only how names are
 * lowered before matching.
 */
package com.lc.ibps.base.db.util;

import java.util.List;
import java.util.Locale;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

/**
 * 行映射：列名 DEF_ID_ 映射到属性 defId（去掉末尾下划线）
 */
public class PoRowMapper<T> extends BeanPropertyRowMapper<T> {

	public PoRowMapper(Class<T> mappedClass) {
		super(mappedClass);
	}

	@Override
	protected String lowerCaseName(String name) {
		String lower = name.toLowerCase(Locale.US);
		return lower.endsWith("_") ? lower.substring(0, lower.length() - 1) : lower;
	}

	/**
	 * 查询结果的第一行，无结果时为 null
	 */
	public static <T> T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

}
