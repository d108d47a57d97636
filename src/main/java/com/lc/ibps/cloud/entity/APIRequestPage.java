/*
 * Paging request whose fields default to page 1 and 20 rows when not set; the setters accept any
 * value without checking it.
 */
package com.lc.ibps.cloud.entity;

/**
 * 请求分页：页码（从 1 开始）与每页条数
 */
public class APIRequestPage {

	private int pageNo = 1;
	private int limit = 20;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

}
