/*
 * Pairs a routing header with a service body, and the Name annotations give them the wire keys
 * head and svccont. The header's fanscode is also the method code that getMethod returns, and that
 * code is used to look up reply types.
 */
package com.lanravio.alliance.clock.api.request;

import org.lanravio.http.frame.packet.ApiRequest;
import org.lanravio.http.frame.packet.Name;

public class FansApiRequest implements ApiRequest {

	@Name("head")
	private RequestHeader header;
	@Name("svccont")
	private RequestBody requestBody;

	public FansApiRequest(RequestHeader header,RequestBody requestBody) {
		super();
		this.header = header;
		this.requestBody = requestBody;
	}

	/**
	 * @param requestBody
	 */
	public FansApiRequest(RequestBody requestBody) {
			// Leaves the header null. setFanscode or setUserId creates it on first use, and until
			// then getMethod throws NullPointerException.
			this.requestBody=requestBody;
		}

	public void setFanscode(String fanscode){
		if (this.header == null) {
			this.header = new RequestHeader();
		}
		this.header.setFanscode(fanscode);
	}

	@Override
	public String getMethod() {
		return header.getFanscode();
	}

	/**
	 * @return the header
	 */
	public RequestHeader getHeader() {
		return header;
	}

	/**
	 * @param header
	 *            the header to set
	 */
	public void setHeader(RequestHeader header) {
		this.header = header;
	}

	/**
	 * @return the requestBody
	 */
	public RequestBody getRequestBody() {
		return requestBody;
	}

	/**
	 * @param svccont
	 *            the requestBody to set
	 */
	public void setRequestBody(RequestBody svccont) {
		this.requestBody = svccont;
	}

	public void setUserId(String userId) {
		if (this.header == null) {
			this.header = new RequestHeader();
		}
		this.header.setUserId(userId);
	}


}
