/*
 * Provides an emptiness test that covers strings, collections, maps and arrays, plus a property
 * copy that skips null values.
 */
package com.lc.ibps.base.core.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 对象判空等工具
 */
public class BeanUtils {

	/**
	 * null、空字符串（含空白）、空集合、空 Map、空数组为空
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		// Whitespace-only text counts as empty, so "  " gives true.
		if (o instanceof CharSequence) {
			return o.toString().trim().isEmpty();
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		// Any other object, such as the number 0 or Boolean false, is not empty.
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/**
	 * 把 source 中非 null 的属性复制到 target 的同名可写属性
	 */
	public static void copyNotNullProperties(Object target, Object source) {
		org.springframework.beans.BeanWrapper from = new org.springframework.beans.BeanWrapperImpl(source);
		org.springframework.beans.BeanWrapper to = new org.springframework.beans.BeanWrapperImpl(target);
		// Read-only source properties such as "class" are read, but they are skipped when the
		// target cannot write a property of that name.
		for (java.beans.PropertyDescriptor pd : from.getPropertyDescriptors()) {
			Object value = from.isReadableProperty(pd.getName()) ? from.getPropertyValue(pd.getName()) : null;
			// A null value never overwrites a target value, so this merges the set fields onto the
			// target. BeanWrapper converts types where it can.
			if (value != null && to.isWritableProperty(pd.getName())) {
				to.setPropertyValue(pd.getName(), value);
			}
		}
	}

}
