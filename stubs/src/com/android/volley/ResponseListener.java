package com.android.volley;

/**
 * Stand-in for the modified Volley's ResponseListener: gets a request's result or its error,
 * on the main thread.
 */
public interface ResponseListener<T> {

    void onResponse(T result);

    void onError(HttpError error);
}
