/*
 * Binds a model class to a shared Gson instance, so parse maps one JSON element to that class.
 */
package com.selvanix.music.api.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * 把接口的 JSON 对象映射为模型类（gson，字段名见模型上的 @SerializedName）。
 */
public class ModelParser<T> {

    /**
     * One Gson instance serves all parsers; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();
    private final Class<T> modelClass;

    public ModelParser(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    public T parse(JsonElement json) {
        return GSON.fromJson(json, modelClass);
    }
}
