/*
 * Response shape for lists: the rows and their paging numbers, set separately;
 * GenericProvider.getAPIPageList fills both, even for unpaged lists.
 */
package com.lc.ibps.cloud.entity;

import java.util.List;

import com.lc.ibps.base.framework.page.PageResult;

/**
 * 分页列表：数据与分页结果
 */
public class APIPageList<T> {

	private List<T> dataResult;
	private PageResult pageResult;

	public List<T> getDataResult() {
		return dataResult;
	}

	public void setDataResult(List<T> dataResult) {
		this.dataResult = dataResult;
	}

	public PageResult getPageResult() {
		return pageResult;
	}

	public void setPageResult(PageResult pageResult) {
		this.pageResult = pageResult;
	}

}
