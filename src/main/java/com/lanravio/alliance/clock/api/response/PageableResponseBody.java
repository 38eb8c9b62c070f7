/*
 * Read-only response body with a single count field and no setter.
 */
package com.lanravio.alliance.clock.api.response;

/**
 * 分页响应体, count为总条数
 */
public class PageableResponseBody implements ResponseBody {

	private int count;

	public int getCount() {
		return count;
	}

}
