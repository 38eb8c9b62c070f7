package com.android.volley.toolbox;

import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Stand-in for Volley's HttpStack (modified Volley): performs one HTTP exchange of a request.
 */
public interface HttpStack {

    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException;
}
