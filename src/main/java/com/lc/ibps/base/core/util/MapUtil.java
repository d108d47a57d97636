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
		Object value = map == null ? null : map.get(key);
		return BeanUtils.isEmpty(value) ? defaultValue : value.toString();
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Map<String, Object> map, String key) {
		return map == null ? null : (T) map.get(key);
	}

}
