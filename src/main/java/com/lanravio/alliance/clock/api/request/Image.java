/*
 * Holds one image to upload, either as in-memory bytes or as a file path; each constructor sets
 * only one of the two and leaves the other null.
 */
package com.lanravio.alliance.clock.api.request;

/**
 * 上传的图片: 数据或文件路径, 以及扩展名
 */
public class Image {

	private byte[] data;

	private String path;

	private String fix;

	public Image(byte[] data, String fix) {
		this.data = data;
		this.fix = fix;
	}

	public Image(String path, String fix) {
		this.path = path;
		this.fix = fix;
	}

	public byte[] getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	public String getFix() {
		return fix;
	}

}
