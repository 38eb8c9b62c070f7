/*
 * Performs one blocking HTTP request and returns the whole response body as bytes, writing an
 * optional form-encoded body first. I/O failures and non-200 statuses are logged and give null
 * instead of throwing.
 */
package com.selvanix.sdk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    private static final String TAG = "HttpUtil";

    /**
     * 以 method 请求 url，body 不为 null 时作为表单内容发出。返回应答内容；没有连上、出错或状态不是
     * 200 时返回 null。
     */
    public static byte[] httpGetData(String url, byte[] body, String method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may wait up to 10 s and each read up to 20 s; a timeout surfaces as an
            // IOException and so as null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(method);
            if (body != null) {
                // The body bytes are written as given, so callers must already form-encode them to
                // match the declared content type.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1, so the result holds the full body
            // whatever its length.
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
            in.close();
            return data.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
