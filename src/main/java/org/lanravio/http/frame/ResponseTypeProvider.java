/*
 * One process-wide registry mapping an API method name to the Type its response is parsed as; a
 * method must be registered before its type is looked up.
 */
package org.lanravio.http.frame;

import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 接口方法(fanscode)与其响应类型的对应表
 */
public class ResponseTypeProvider {

    private static final ResponseTypeProvider INSTANCE = new ResponseTypeProvider();

    private final ConcurrentHashMap<String, Type> types = new ConcurrentHashMap<String, Type>();

    public static ResponseTypeProvider getInstance() {
        return INSTANCE;
    }

    public void registerResponseType(String method, Type type) {
        // A second registration for the same method replaces the first; ConcurrentHashMap rejects
        // a null method or type with NullPointerException.
        types.put(method, type);
    }

    public Type getApiResponseType(String method) {
        Type type = types.get(method);
        if (type == null) {
            // An unregistered method is an error rather than a null, so no caller goes on to parse
            // with no type.
            throw new IllegalArgumentException("No response type registered for " + method);
        }
        return type;
    }
}
