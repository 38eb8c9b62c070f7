/*
 * Builds an Apache request for GET, DELETE, POST or PUT, sets its headers and time-outs, and runs
 * it on the given client. Public Volley's stack also builds HEAD, OPTIONS, TRACE and PATCH; any
 * other method value throws here.
 */
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Request.FormFile;
import com.android.volley.Request.FormHeader;
import com.android.volley.Request.Method;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Stand-in for Volley's HttpClientStack (modified Volley): performs a request on an Apache
 * HttpClient. The body is the request's body, or, when it has FormFiles, a multipart form of its
 * FormHeader fields and FormFiles (with the boundary its content type names, if it names one).
 */
public class HttpClientStack implements HttpStack {

    private final HttpClient client;

    public HttpClientStack(HttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException {
        HttpRequestBase httpRequest = createHttpRequest(request);
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            httpRequest.setHeader(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            httpRequest.setHeader(header.getKey(), header.getValue());
        }
        int timeoutMs = request.getTimeoutMs();
        // The request's time-out is used for both connect and read here. Public Volley's stack
        // fixes the connect time-out at 5000 ms and uses the request's time-out only for reads.
        httpRequest.setConfig(RequestConfig.custom().setConnectTimeout(timeoutMs).setSocketTimeout(timeoutMs)
                .build());
        return client.execute(httpRequest);
    }

    private static HttpRequestBase createHttpRequest(Request<?> request) throws IOException {
        switch (request.getMethod()) {
            case Method.GET:
                return new HttpGet(request.getUrl());
            case Method.DELETE:
                return new HttpDelete(request.getUrl());
            case Method.POST:
                return withBody(new HttpPost(request.getUrl()), request);
            case Method.PUT:
                return withBody(new HttpPut(request.getUrl()), request);
            default:
                throw new IllegalStateException("Unknown request method.");
        }
    }

    private static HttpRequestBase withBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request)
            throws IOException {
        ByteArrayEntity entity;
        if (request.getFormFiles() != null) {
            String boundary = boundaryOf(request.getBodyContentType());
            entity = new ByteArrayEntity(multipartBody(request, boundary));
            entity.setContentType("multipart/form-data; boundary=" + boundary);
        } else {
            byte[] body = request.getBody();
            // A POST or PUT with no body goes out without a Content-Type header here. Public
            // Volley's stack adds the body content type to such requests even when there is no
            // body.
            if (body == null) {
                return httpRequest;
            }
            entity = new ByteArrayEntity(body);
            entity.setContentType(request.getBodyContentType());
        }
        httpRequest.setEntity(entity);
        return httpRequest;
    }

    private static String boundaryOf(String contentType) {
        int index = contentType.indexOf("boundary=");
        if (index >= 0) {
            return contentType.substring(index + "boundary=".length()).trim();
        }
        return "----VolleyFormBoundary" + Long.toHexString(System.nanoTime());
    }

    private static byte[] multipartBody(Request<?> request, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FormHeader[] fields = request.getFormHeaders();
        if (fields != null) {
            for (FormHeader field : fields) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getName()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n");
            }
        }
        for (FormFile file : request.getFormFiles()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getParameterName()
                    + "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: " + file.getContentType()
                    + "\r\n\r\n");
            out.write(file.getData() != null ? file.getData() : Files.readAllBytes(Paths.get(file.getPath())));
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
