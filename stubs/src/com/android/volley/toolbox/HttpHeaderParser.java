package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Date;
import java.util.Map;

import org.apache.http.client.utils.DateUtils;

/**
 * Stand-in for Volley's HttpHeaderParser (modified Volley): the charset and the cache data of an
 * answer, read from its headers.
 */
public class HttpHeaderParser {

    /** The charset that Content-Type names, else HTTP's default ISO-8859-1. */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return "ISO-8859-1";
    }

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = response.headers.get("ETag");
        String date = response.headers.get("Date");
        Date serverDate = date != null ? DateUtils.parseDate(date) : null;
        entry.serverDate = serverDate != null ? serverDate.getTime() : 0;
        entry.responseHeaders = response.headers;
        return entry;
    }
}
