/*
 * Sort field and direction kept as given, with no check here; GenericProvider passes both to
 * QueryFilter.addSort.
 */
package com.lc.ibps.cloud.entity;

/**
 * 请求排序：字段与方向（ASC/DESC）
 */
public class APIRequestSort {

	private String field;
	private String order;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

}
