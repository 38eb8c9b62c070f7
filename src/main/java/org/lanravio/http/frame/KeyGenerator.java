/*
 * Builds the cancel key for an ApiRequest as its method, a colon and the MD5 string of its JSON
 * from JsonSerializer.DEFAULT, so changing any serialized field, including a page number, gives a
 * different key.
 */
package org.lanravio.http.frame;

import com.lanravio.alliance.clock.utils.MD5;

import org.lanravio.http.frame.packet.ApiRequest;
import org.lanravio.http.frame.toolbox.JsonSerializer;

/**
 * 生成请求的key, 用于取消请求
 */
public interface KeyGenerator {

    /**
     * 相同接口方法和相同内容的请求得到相同的key
     */
    public static final KeyGenerator DEFAULT_KEY_GENERATOR = new KeyGenerator() {

        @Override
        public String generateKey(ApiRequest request) {
            return request.getMethod() + ":" + new MD5().getMD5ofStr(JsonSerializer.DEFAULT.serialize(request));
        }
    };

    public String generateKey(ApiRequest request);
}
