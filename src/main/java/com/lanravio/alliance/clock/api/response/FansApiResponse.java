/*
 * Generic reply envelope: a head carrying a code and a message, plus a typed data body.
 */
package com.lanravio.alliance.clock.api.response;

import org.lanravio.http.frame.packet.ApiResponse;
import org.lanravio.http.frame.packet.Name;

public class FansApiResponse<Result extends ResponseBody> implements
		ApiResponse<Result> {
	@Name("head")
	private ResponseHeader header;
	private Result data;
	/**
	 * A reply counts as success only when a head is present with code 0. A missing head gives code
	 * -1 and a null message.
	 */
	@Override
	public boolean isSuccess() {
		return header != null && header.getCode() == 0;
	}

	@Override
	public int getResultCode() {
		return header != null ? header.getCode() : -1;
	}

	@Override
	public Result getData() {
		return data;
	}

	@Override
	public String getMessage() {
		return header != null?header.getMsg():null;
	}


}
