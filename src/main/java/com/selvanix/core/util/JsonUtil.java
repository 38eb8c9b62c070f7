/*
 * Static helpers that turn Gson JSON into model objects through a ModelParser, returning null for
 * null input.
 */
package com.selvanix.core.util;

import com.google.gson.JsonElement;
import com.selvanix.music.api.parser.ModelParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    /**
     * JSON 数组的每一项交给 parser；不是数组时返回 null。
     */
    public static <T> List<T> parseList(JsonElement json, ModelParser<T> parser) {
        if (json == null || !json.isJsonArray()) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (JsonElement item : json.getAsJsonArray()) {
            // Order is preserved, and an empty array gives an empty list, not null.
            list.add(parser.parse(item));
        }
        return list;
    }

    public static <T> T parseObject(JsonElement json, ModelParser<T> parser) {
        return json == null ? null : parser.parse(json);
    }
}
