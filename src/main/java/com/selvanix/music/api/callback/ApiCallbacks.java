/*
 * Declares the callback through which API calls report a result code and the response.
 */
package com.selvanix.music.api.callback;

import com.selvanix.core.api.ApiResponse;

public interface ApiCallbacks {

    /**
     * code 为 0 时接口调用成功，response 带着应答数据。
     */
    interface ResponseCallback {
        void onResponse(int code, ApiResponse response);
    }
}
