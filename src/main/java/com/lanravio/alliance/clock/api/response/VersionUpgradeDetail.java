/*
 * Read-only version upgrade details; the fields keep snake_case names, the getters expose them in
 * camel case, and no code in this class assigns them.
 */
package com.lanravio.alliance.clock.api.response;

/**
 * 版本升级接口(fans070)返回的版本信息
 */
public class VersionUpgradeDetail implements ResponseBody {

	/**
	 * 版本名称
	 */
	private String version_name;
	/**
	 * 安装包下载地址
	 */
	private String download_url;
	/**
	 * 版本说明
	 */
	private String description;

	public String getVersionName() {
		return version_name;
	}

	public String getDownloadUrl() {
		return download_url;
	}

	public String getDescription() {
		return description;
	}

}
