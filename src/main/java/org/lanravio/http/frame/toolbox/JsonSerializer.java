/*
 * Shared gson-backed serializer for API packets: a field is named by its @Name value when present,
 * else by its Java name, and the same rule serves both directions, so a request and a parsed
 * response agree on keys.
 */
package org.lanravio.http.frame.toolbox;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import org.lanravio.http.frame.Serializer;
import org.lanravio.http.frame.packet.ApiPacket;
import org.lanravio.http.frame.packet.Name;

/**
 * 基于gson的序列化, 字段名取自@Name
 */
public class JsonSerializer implements Serializer {

    public static final JsonSerializer DEFAULT = new JsonSerializer();

    private final Gson gson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {

        @Override
        public String translateName(Field f) {
            Name name = f.getAnnotation(Name.class);
            // For example, a field pageSize marked @Name("page_size") is written and read as
            // page_size, while an unmarked field stays pageSize.
            return name != null ? name.value() : f.getName();
        }
    }).create();

    @Override
    public String serialize(ApiPacket packet) {
        return gson.toJson(packet);
    }

    @Override
    public ApiPacket deserialize(String body, Type type) {
        // gson builds whatever type is passed, and the result is returned as ApiPacket, so type
        // must name an ApiPacket class.
        return gson.fromJson(body, type);
    }
}
