/*
 * A list of one page's rows that also carries its PageResult; the constructor copies the given
 * elements, and the result is fixed.
 */
package com.lc.ibps.base.framework.page;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 一页数据及其分页结果
 */
public class PageList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	private final PageResult pageResult;

	public PageList(Collection<? extends T> c, PageResult pageResult) {
		super(c);
		this.pageResult = pageResult;
	}

	public PageResult getPageResult() {
		return pageResult;
	}

}
