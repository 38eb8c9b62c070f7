/*
 * Builds a multipart image upload for Volley in place of a JSON body. The constructor fixes the
 * headers and turns each image in the UploadImageRequest body into a form file, using its bytes
 * when present and its path otherwise. getRequestUrl puts the method code, user id and type into
 * the query string, and adds the union id only for union icon uploads. Post params, GET URL and
 * post body all return null, so the form files carry the whole payload.
 */
package com.lanravio.alliance.clock.api;

import com.android.volley.Request;
import com.lanravio.alliance.clock.api.request.Image;
import com.lanravio.alliance.clock.api.request.ImageList;
import com.lanravio.alliance.clock.api.request.UploadImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.lanravio.http.frame.ParamsBuilder;
import org.lanravio.http.frame.packet.ApiRequest;

public class UploadImageParamsBuilder extends ParamsBuilder {
	private UploadImageRequest request;
	private HashMap<String, String> header;
	private ImageList imageList;
	private Request.FormFile[] formFiles;
	private byte[] data;
	/**
	 * ENDLINE repeats this boundary text literally as the closing delimiter, so the two must be
	 * changed together.
	 */
	private static final String BOUNDARY = "------WebKitFormBoundary"
			+ "8DZq9b6Fv7PiWVJy";
	private static final String ENDLINE = "\n--------WebKitFormBoundary8DZq9b6Fv7PiWVJy--\n";

	/**
	 * @param request
	 */
	public UploadImageParamsBuilder(ApiRequest request) {
		// Passes no URL to the parent because getRequestUrl builds it. The cast throws
		// ClassCastException for any ApiRequest that is not an UploadImageRequest.
		super(null, request);
		this.request = (UploadImageRequest) request;
		header = new HashMap<>();
		header.put("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		header.put("Accept-Language", System.getProperty("user.language") + "-"
				+ System.getProperty("user.region"));
		header.put("user-agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		header.put("Connection", "close");
		header.put("Accept-Encoding",
				"deflate");
		header.put("Charsert", "UTF-8");
		// The boundary in this header is the same one getContentType returns.
		header.put("Content-Type", "multipart/form-data; boundary="
				+ BOUNDARY);

		// Files are named by index and extension, so a second image whose fix is png becomes
		// avatar_image1.png. In-memory data wins over the path when both are set.
		List<Image> images = this.request.getRequestBody().getImages();
		formFiles = new Request.FormFile[images.size()];
		for (int i = 0; i < images.size(); i++) {
			Image image = images.get(i);
			Request.FormFile formFile;
			if (image.getData() != null) {
				formFile = new Request.FormFile("avatar_image"+i+"."+image.getFix(), image.getData());

			} else {
				formFile = new Request.FormFile("avatar_image"+i+"."+image.getFix(), image.getPath());

			}
			formFiles[i] = formFile;
		}
	}

	@Override
	public String getRequestUrl() {
		String actionUrl;
		// Union icon uploads (fans048) add union_id to the query; every other code omits it. The
		// fix parameter is jpg in both branches, whatever each image's own extension is.
		if (!request.getHeader().getFanscode().equals(FansAlarmApi.UPLOAD_UNIONIMAGE)) {
			actionUrl = "http://www.alarmhub.example:22580/framenetwork/" + "ups.do?fanscode="
					+ request.getMethod() + "&user_id="
					+ request.getHeader().getUserId()
					+ "&type="+request.getRequestBody().getType()+"&fix=jpg";
		} else {
			actionUrl = "http://www.alarmhub.example:22580/framenetwork/" + "ups.do?fanscode="
					+ request.getMethod() + "&user_id="
					+ request.getHeader().getUserId() + "&union_id="
					+ request.getHeader().getUnion_id() + "&type="+request.getRequestBody().getType()+"&fix=jpg";
		}
		return actionUrl;
	}

	@Override
	public HashMap<String, String> getPostParams() {
		return null;
	}

	@Override
	public HashMap<String, String> getHeaders() {
		return header;
	}

	@Override
	public String toHttpGetUrl() {
		return null;
	}

	@Override
	public byte[] getPostBody() {
		return null;
	}

	@Override
	public Request.FormFile[] getFormFiles() {
		return formFiles;
	}

	@Override
	public Request.FormHeader[] getFormHeaders() {
		return super.getFormHeaders();
	}

	private byte[] genarateData() {
		String type = request.getRequestBody().getType();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		String fileName = "avatar_image." + type;
		String contentHead = "Content-Disposition: form-data;name=\"upload\";filename=\""
				+ new String(fileName.getBytes()) + "\"" + "\n";
		byte[] head = ("--" + BOUNDARY + "\n" + contentHead + "Content-Type: image/png\n\n")
				.getBytes();
		try {
			bout.write(head);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			byte[] d = request.getRequestBody().getImages().get(0).getData();
			bout.write(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			bout.write("\n".getBytes());
			bout.write(ENDLINE.getBytes());
			bout.flush();
			bout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bout.toByteArray();
	}

	@Override
	public String getContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

}
