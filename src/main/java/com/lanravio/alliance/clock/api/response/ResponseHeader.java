/*
 * Read-only response status: a numeric code and a message, with no setters.
 */
package com.lanravio.alliance.clock.api.response;

/**
 * 响应头, code为0表示成功
 */
public class ResponseHeader {

	private int code;

	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

}
