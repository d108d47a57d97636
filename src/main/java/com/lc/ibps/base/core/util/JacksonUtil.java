/*
 * Converts between JSON text and Maps, Lists and typed objects with one shared ObjectMapper. Most
 * methods wrap Jackson parse failures in IllegalArgumentException. isJson and isJsonObject instead
 * return false for unparsable text. toMapRecursion also replaces values that hold JSON container
 * text with the parsed structure, level by level.
 */
package com.lc.ibps.base.core.util;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 读写工具（Jackson）
 */
public class JacksonUtil {

	/**
	 * Shared across threads. ObjectMapper is thread-safe once it is configured.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static ObjectMapper mapper() {
		return MAPPER;
	}

	/**
	 * 转 JSON 文本；null 得 null
	 */
	public static String toJsonString(Object o) {
		if (o == null) {
			return null;
		}
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * JSON 对象文本转 Map，空文本得 null
	 */
	public static Map<String, Object> toMap(String json) {
		// Blank text gives null. Valid JSON that is not an object, such as "[1]", fails to map and
		// throws.
		if (BeanUtils.isEmpty(json)) {
			return null;
		}
		try {
			return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {});
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static <T> List<T> getDTOList(String json, Class<T> clazz) {
		if (BeanUtils.isEmpty(json)) {
			return null;
		}
		try {
			return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Swallows parse errors so the is-checks below can treat bad text as non-JSON.
	 */
	private static JsonNode readTree(String json) {
		if (BeanUtils.isEmpty(json)) {
			return null;
		}
		try {
			return MAPPER.readTree(json);
		} catch (JsonProcessingException e) {
			return null;
		}
	}

	public static boolean isJson(String json) {
		JsonNode node = readTree(json);
		// True only for an object or an array. Scalars such as "1" or "\"a\"" give false.
		return node != null && node.isContainerNode();
	}

	public static boolean isJsonObject(String json) {
		JsonNode node = readTree(json);
		return node != null && node.isObject();
	}

	@SuppressWarnings("rawtypes")
	public static List<Map> getDTOList(String json) {
		return getDTOList(json, Map.class);
	}

	/**
	 * JSON 文本转 Map、List 或简单值
	 */
	public static Object toObject(String json) {
		try {
			return MAPPER.readValue(json, Object.class);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * JSON 对象文本转 Map，值中的 JSON 对象或数组文本也逐层转开
	 */
	public static Map<String, Object> toMapRecursion(String json) {
		// Blank input gives null.
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) expand(toMap(json));
		return map;
	}

	@SuppressWarnings("unchecked")
	private static Object expand(Object value) {
		// Only string values that parse as an object or array are replaced. For example,
		// {"a":"{\"b\":\"[1]\"}"} becomes a -> {b -> [1]}.
		if (value instanceof String && isJson((String) value)) {
			return expand(toObject((String) value));
		}
		// Replaces values in place. The maps and lists Jackson creates here are mutable.
		if (value instanceof Map) {
			((Map<String, Object>) value).replaceAll((k, v) -> expand(v));
		} else if (value instanceof List) {
			((List<Object>) value).replaceAll(JacksonUtil::expand);
		}
		return value;
	}

}
