/*
 * isSuccess looks only at the error, so a success may carry a null result.
 */
package com.android.volley;

/**
 * Stand-in for Volley's Response (modified Volley): a parsed result or an HttpError.
 */
public class Response<T> {

    public final T result;

    public final Cache.Entry cacheEntry;

    public final HttpError error;

    private Response(T result, Cache.Entry cacheEntry, HttpError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(HttpError error) {
        return new Response<T>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
