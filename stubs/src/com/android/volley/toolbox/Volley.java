package com.android.volley.toolbox;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.android.volley.RequestQueue;

/**
 * Stand-in for Volley's Volley (modified Volley): a started RequestQueue on AndroidHttpClient.
 * It keeps nothing of the context, so the queue may outlive the Application it was made for.
 */
public class Volley {

    /**
     * The context is unused here, unlike Volley, which keeps its disk cache in the context's cache
     * directory.
     */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new BasicNetwork(new HttpClientStack(
                AndroidHttpClient.newInstance("volley/0"))));
        queue.start();
        return queue;
    }
}
