/*
 * Sends the whole ApiRequest as a UTF-8 JSON body serialized by JsonSerializer.DEFAULT, so @Name
 * keys apply; getPostParams stays null, so toHttpGetUrl gives the bare URL.
 */
package org.lanravio.http.frame.toolbox;

import java.nio.charset.StandardCharsets;

import org.lanravio.http.frame.ParamsBuilder;
import org.lanravio.http.frame.packet.ApiRequest;

/**
 * 以JSON作为请求主体(POST)
 */
public class JsonParamsBuilder extends ParamsBuilder {

    public JsonParamsBuilder(String url, ApiRequest request) {
        super(url, request);
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getPostBody() {
        return JsonSerializer.DEFAULT.serialize(getRequest()).getBytes(StandardCharsets.UTF_8);
    }
}
