/*
 * Data template kinds, each exposing its key string through key().
 */
package com.lc.ibps.api.form.constants;

/**
 * 数据模板类型：数据列表、对话框、值来源
 */
public enum DataTemplateType {

	DEFAULT("default"), DIALOG("dialog"), VALUE_SOURCE("valueSource");

	private final String key;

	DataTemplateType(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}

}
