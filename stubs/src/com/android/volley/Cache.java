package com.android.volley;

import java.util.Map;

/**
 * Stand-in for Volley's Cache (modified Volley): only its Entry, the cache data of an answer that
 * HttpHeaderParser.parseCacheHeaders gives. Nothing is cached here.
 */
public interface Cache {

    public static class Entry {

        public byte[] data;

        public String etag;

        public long serverDate;

        public Map<String, String> responseHeaders;
    }
}
