package com.android.volley;

import java.util.Map;

/**
 * Stand-in for Volley's NetworkResponse (modified Volley): status, body and headers of an answer.
 */
public class NetworkResponse {

    public final int statusCode;

    public final byte[] data;

    /** Header names are case-insensitive. */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
