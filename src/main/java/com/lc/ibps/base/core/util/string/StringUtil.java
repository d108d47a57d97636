/*
 * Null and blank checks for strings.
 */
package com.lc.ibps.base.core.util.string;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		// Whitespace is not empty here, so " " gives false, unlike isNotBlank.
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isNotBlank(String s) {
		// " " gives false.
		return s != null && !s.trim().isEmpty();
	}

}
