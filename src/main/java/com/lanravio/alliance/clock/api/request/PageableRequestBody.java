/*
 * Paging parameters for a request, defaulting to page 1 with DEFAULT_PAGE_SIZE entries; the
 * setters store any value without checking its range.
 */
package com.lanravio.alliance.clock.api.request;

/**
 * 分页请求体: 当前页(从1开始)和每页条数
 */
public class PageableRequestBody implements RequestBody {

	public static final int DEFAULT_PAGE_SIZE = 10;

	private int page = 1;

	private int size = DEFAULT_PAGE_SIZE;

	public int getCurrentPage() {
		return page;
	}

	public void setCurrentPage(int currentPage) {
		this.page = currentPage;
	}

	public int getPageSize() {
		return size;
	}

	public void setPageSize(int pageSize) {
		this.size = pageSize;
	}

}
