/*
 * Holds the routing fields sent as the request head: the method code, the user id and, for union
 * calls, a union id.
 */
package com.lanravio.alliance.clock.api.request;

public class RequestHeader {

	private String fanscode;

	private String user_id;

	private String union_id;

	public RequestHeader(String fanscode,
						 String user_id,
			String union_id) {
		super();
		this.fanscode = fanscode;
		this.user_id = user_id;
		this.union_id=union_id;
	}

	/**
	 * Each constructor leaves any field it does not take as null. A header built from a user id
	 * alone needs setFanscode before the request can name its method.
	 */
	public RequestHeader(String fanscode,String user_id){
		super();
		this.fanscode=fanscode;
		this.user_id=user_id;
	}

	public RequestHeader(String user_id) {
		super();
		this.user_id = user_id;
	}

	public RequestHeader() {
		super();
	}

	/**
	 * @return the fanscode
	 */
	public String getFanscode() {
		return fanscode;
	}

	public String getUnion_id() {
		return union_id;
	}

	public void setUnion_id(String union_id) {
		this.union_id = union_id;
	}

	/**
	 * @param fanscode
	 *            the fanscode to set
	 */
	public void setFanscode(String fanscode) {
		this.fanscode = fanscode;
	}

	/**
	 * @return the user_id
	 */
	public String getUserId() {
		return user_id;
	}

	/**
	 * @param user_id
	 *            the user_id to set
	 */
	public void setUserId(String user_id) {
		this.user_id = user_id;
	}

}
