/*
 * Scopes that a form permission can belong to, each with a key string. fromKey maps a key string
 * back to its constant.
 */
package com.lc.ibps.api.form.constants;

import com.lc.ibps.base.core.util.BeanUtils;

/**
 * 表单权限范围：表单、流程、节点、流程实例、数据模板
 */
public enum RightsScope {

	FORM("form"),
	FLOW("flow"),
	NODE("node"),
	INST("inst"),
	DATA_TEMPLATE("dataTemplate");

	private final String key;

	RightsScope(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}

	/**
	 * 按 key 取范围，空为 FORM，未知 key 报错
	 */
	public static RightsScope fromKey(String key) {
		// A null or empty key falls back to FORM. Otherwise matching is exact and case-sensitive,
		// so "Form" throws IllegalArgumentException.
		if (BeanUtils.isEmpty(key)) {
			return FORM;
		}
		for (RightsScope scope : values()) {
			if (scope.key.equals(key)) {
				return scope;
			}
		}
		throw new IllegalArgumentException("unknown rights scope: " + key);
	}

}
