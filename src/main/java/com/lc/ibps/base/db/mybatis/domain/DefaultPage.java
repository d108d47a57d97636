/*
 * A fixed page number and page size, stored as given.
 */
package com.lc.ibps.base.db.mybatis.domain;

import com.lc.ibps.api.base.page.Page;

/**
 * 默认分页
 */
public class DefaultPage implements Page {

	private final int pageNo;
	private final int pageSize;

	/**
	 * Neither value is checked.
	 */
	public DefaultPage(int page, int pageSize) {
		this.pageNo = page;
		this.pageSize = pageSize;
	}

	@Override
	public int getPageNo() {
		return pageNo;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

}
