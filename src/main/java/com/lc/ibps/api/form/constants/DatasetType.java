/*
 * Dataset source kinds (table, view, SQL, third-party), each with a key string.
 */
package com.lc.ibps.api.form.constants;

/**
 * 数据集类型
 */
public enum DatasetType {

	TABLE("table"), VIEW("view"), SQL("sql"), THIRD_PARTY("thirdparty");

	private final String key;

	DatasetType(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}

}
