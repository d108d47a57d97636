/*
 * Reads values from a possibly null Map, treating blank values as missing and converting them to
 * strings, booleans or casts.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

/**
 * Map 取值工具
 */
public class MapUtil {

	public static String getString(Map<String, Object> map, String key) {
		return getString(map, key, null);
	}

	public static String getString(Map<String, Object> map, String key, String defaultValue) {
		// A null map behaves like a map with no keys.
		Object value = map == null ? null : map.get(key);
		// Blank strings, empty collections and empty maps fall back to defaultValue. Other values
		// use toString, so 5 gives "5".
		return BeanUtils.isEmpty(value) ? defaultValue : value.toString();
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Map<String, Object> map, String key) {
		// The cast is unchecked, so a wrong type surfaces as ClassCastException where the caller
		// uses the result.
		return map == null ? null : (T) map.get(key);
	}

	/**
	 * 取值并转为给定类型；无值时得默认值
	 */
	public static <T> T get(Map<String, Object> map, String key, Class<T> clazz, T defaultValue) {
		Object value = map == null ? null : map.get(key);
		// Only null counts as missing here, and a wrong type throws ClassCastException at once.
		return value == null ? defaultValue : clazz.cast(value);
	}

	public static boolean getBoolean(Map<String, Object> map, String key) {
		return getBoolean(map, key, false);
	}

	public static boolean getBoolean(Map<String, Object> map, String key, boolean defaultValue) {
		String value = getString(map, key);
		// Case-insensitive and trimmed, so " TRUE " gives true, and any other text such as "yes"
		// gives false.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * 取字符串，trim 为真时去掉首尾空白
	 */
	public static String getString(Map<String, Object> map, String key, String defaultValue, boolean trim) {
		String value = getString(map, key, defaultValue);
		// The default value is trimmed too, since the trim runs after the fallback.
		return trim && value != null ? value.trim() : value;
	}

}
