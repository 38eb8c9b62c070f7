package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the modified Volley's Request (the app's own Volley build, which can't be had): a
 * request with its method, url, headers, body or multipart form (FormHeader fields, FormFile
 * files), a key to cancel it by, and the listener its result or error goes to.
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    /** A file of a multipart form: its bytes, or the path of a file to read them from. */
    public static class FormFile {

        private final String fileName;

        private final byte[] data;

        private final String path;

        private final String parameterName = "upload";

        public FormFile(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
            this.path = null;
        }

        public FormFile(String fileName, String path) {
            this.fileName = fileName;
            this.data = null;
            this.path = path;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getData() {
            return data;
        }

        public String getPath() {
            return path;
        }

        public String getParameterName() {
            return parameterName;
        }

        public String getContentType() {
            String type = URLConnection.guessContentTypeFromName(fileName);
            return type != null ? type : "application/octet-stream";
        }
    }

    /** A text field of a multipart form. */
    public static class FormHeader {

        private final String name;

        private final String value;

        public FormHeader(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /** Connect and read time-out of one request. */
    private static final int DEFAULT_TIMEOUT_MS = 2500;

    private final int method;

    private final String url;

    private final ResponseListener<T> listener;

    private Map<String, String> headers;

    private String bodyContentType;

    private Map<String, String> params;

    private FormHeader[] formHeaders;

    private byte[] body;

    private FormFile[] formFiles;

    private String key;

    private volatile boolean canceled;

    private RequestQueue requestQueue;

    public Request(int method, String url, ResponseListener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public int getTimeoutMs() {
        return DEFAULT_TIMEOUT_MS;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    public void setBodyContentType(String bodyContentType) {
        this.bodyContentType = bodyContentType;
    }

    public String getBodyContentType() {
        return bodyContentType != null ? bodyContentType : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setFormHeader(FormHeader[] formHeaders) {
        this.formHeaders = formHeaders;
    }

    public FormHeader[] getFormHeaders() {
        return formHeaders;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /** The body set, or else the params url-encoded; null when there is neither. */
    public byte[] getBody() {
        if (body != null) {
            return body;
        }
        if (params == null || params.isEmpty()) {
            return null;
        }
        try {
            StringBuilder encoded = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return encoded.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setFormFiles(FormFile[] formFiles) {
        this.formFiles = formFiles;
    }

    public FormFile[] getFormFiles() {
        return formFiles;
    }

    void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /** Nothing is delivered after this; the request ends at once. */
    public void cancel() {
        canceled = true;
        finish();
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Called on the worker thread with the answer of the server. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected void deliverResponse(T result) {
        if (listener != null) {
            listener.onResponse(result);
        }
    }

    protected void deliverError(HttpError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    /** The request has ended: delivered, failed or canceled. */
    protected void finish() {
        if (requestQueue != null) {
            requestQueue.finish(this);
        }
    }
}
