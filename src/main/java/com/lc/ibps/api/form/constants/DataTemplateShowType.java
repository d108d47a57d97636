/*
 * List or tree display modes for data templates, each with a lowercase key string.
 */
package com.lc.ibps.api.form.constants;

/**
 * 数据模板展示类型：列表、树
 */
public enum DataTemplateShowType {

	LIST("list"), TREE("tree");

	private final String key;

	DataTemplateShowType(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}

}
