/*
 * Immutable holder that pairs an integer error code with a Gson JsonElement, both fixed at
 * construction and exposed through getters.
 */
package com.selvanix.core.api;

import com.google.gson.JsonElement;

/**
 * 音乐接口的一次应答：错误号（0 为成功）和 JSON 数据（错误应答时为 null）。
 */
public class ApiResponse {

    private final int error;
    private final JsonElement data;

    public ApiResponse(int error, JsonElement data) {
        this.error = error;
        this.data = data;
    }

    public JsonElement getData() {
        return data;
    }

    public int getError() {
        return error;
    }
}
