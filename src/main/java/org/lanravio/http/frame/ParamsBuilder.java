/*
 * Base for turning an ApiRequest into HTTP parts: it keeps the URL and the request, and every hook
 * for headers, form params, body, form headers and files returns null, which means none, so a
 * subclass overrides only what its encoding uses. The content type defaults to form-urlencoded
 * UTF-8.
 */
package org.lanravio.http.frame;

import android.net.Uri;

import com.android.volley.Request.FormFile;
import com.android.volley.Request.FormHeader;

import java.util.Map;

import org.lanravio.http.frame.packet.ApiRequest;

/**
 * 根据ApiRequest生成HTTP请求的地址、头和主体
 */
public abstract class ParamsBuilder {

    private String url;

    private ApiRequest request;

    public ParamsBuilder(String url, ApiRequest request) {
        this.url = url;
        this.request = request;
    }

    public ApiRequest getRequest() {
        return request;
    }

    public String getRequestUrl() {
        return url;
    }

    /**
     * GET方式时参数拼接在地址后
     */
    public String toHttpGetUrl() {
        // With the base getPostParams returning null, this gives the bare URL unless a subclass
        // supplies params.
        Map<String, String> params = getPostParams();
        if (params == null || params.isEmpty()) {
            return getRequestUrl();
        }
        Uri.Builder builder = Uri.parse(getRequestUrl()).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    public Map<String, String> getHeaders() {
        return null;
    }

    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public Map<String, String> getPostParams() {
        return null;
    }

    public FormHeader[] getFormHeaders() {
        return null;
    }

    public byte[] getPostBody() {
        return null;
    }

    public FormFile[] getFormFiles() {
        return null;
    }
}
