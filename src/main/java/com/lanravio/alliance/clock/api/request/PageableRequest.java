/*
 * Adds paging to a request by keeping a typed reference to the same body passed to the parent.
 * Page number and page size are read from and written to that body.
 */
package com.lanravio.alliance.clock.api.request;

public class PageableRequest extends FansApiRequest implements org.lanravio.http.frame.packet.PageableRequest {
	
	
	
	/**
	 * transient keeps this second reference out of Gson serialization, so the body is written only
	 * once, under svccont.
	 */
	private transient PageableRequestBody body;

	/**
	 * @param header
	 * @param requestBody
	 */
	public PageableRequest(RequestHeader header, PageableRequestBody requestBody) {
		super(header, requestBody);
		this.body = requestBody;
	}

	/**
	 * @param requestBody
	 */
	public PageableRequest(PageableRequestBody requestBody) {
		super(requestBody);
		this.body = requestBody;
	}
	
	@Override
	public int getCurrentPage() {
		return body.getCurrentPage();
	}

	@Override
	public int getPageSize() {
		return body.getPageSize();
	}

	@Override
	public void setCurrentPage(int currentPage) {
		body.setCurrentPage(currentPage);
		
	}

	@Override
	public void setPageSize(int pageSize) {
		body.setPageSize(pageSize);
		
	}

}
