/*
 * Request body that carries a list of images to upload and a type string, storing the list
 * reference as passed in.
 */
package com.lanravio.alliance.clock.api.request;

import java.util.List;

/**
 * 图片上传请求体
 */
public class ImageList implements RequestBody {

	private List<Image> images;

	private String type;

	public ImageList(List<Image> images, String type) {
		this.images = images;
		this.type = type;
	}

	public List<Image> getImages() {
		return images;
	}

	public String getType() {
		return type;
	}

}
