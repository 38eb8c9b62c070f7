/*
 * Paged reply envelope whose total count is the body's count. getData must be non-null when that
 * count is read.
 */
package com.lanravio.alliance.clock.api.response;

public class PageableResponse<T extends PageableResponseBody> extends
		FansApiResponse<T> implements
		org.lanravio.http.frame.packet.PageableResponse<T> {

	@Override
	public boolean isReachEnd() {
		return false;
	}

	@Override
	public int getTotalCount() {
		return getData().getCount();
	}

	@Override
	public int getPageCount() {
		return 0;
	}



}
