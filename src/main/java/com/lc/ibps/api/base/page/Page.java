/*
 * Paging contract giving a 1-based page number and a page size, with a default row offset derived
 * from both.
 */
package com.lc.ibps.api.base.page;

/**
 * 分页：页码（从 1 开始）与每页条数
 */
public interface Page {

	int getPageNo();

	int getPageSize();

	/**
	 * 本页第一行的偏移
	 */
	default int getOffset() {
		// Page numbers below 1 count as page 1. For example, page 3 of size 10 gives (3 - 1) * 10
		// = 20, and page 0 of size 10 gives 0.
		return (Math.max(getPageNo(), 1) - 1) * getPageSize();
	}

}
