/*
 * One key and value pair; the empty constructor allows building it field by field.
 */
package com.lc.ibps.cloud.entity;

/**
 * 请求参数：键与值
 */
public class APIRequestParameter {

	private String key;
	private String value;

	public APIRequestParameter() {
	}

	public APIRequestParameter(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// For example, key Q^NAME_^SL with value a prints Q^NAME_^SL=a; nulls print as null.
		return key + "=" + value;
	}

}
