/*
 * Narrows the body to ImageList, which UploadImageParamsBuilder reads to build its form files.
 */
package com.lanravio.alliance.clock.api.request;

public class UploadImageRequest extends FansApiRequest {

	public UploadImageRequest(RequestHeader header, ImageList requestBody) {
		super(header, requestBody);
	}

	@Override
	public ImageList getRequestBody() {
		return (ImageList) super.getRequestBody();
	}

}
