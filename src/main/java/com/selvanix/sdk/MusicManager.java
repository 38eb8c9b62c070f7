/*
 * Calls the music API: queryMusicSync URL-encodes the method name, account, device and version
 * fields and the caller's params into one form, posts it to API_URL through HttpUtil, and turns
 * the JSON reply into an ApiResponse carrying err and the data element. queryMusic runs the same
 * call on a new thread. The device and version fields are set after construction and read on every
 * call, so they should be set before the first query. The callback always gets a code, with a
 * response only when the reply parsed.
 */
package com.selvanix.sdk;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.music.api.callback.ApiCallbacks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 音乐接口的调用：把方法名和参数，连同账号、设备和版本，以表单 POST 给接口，应答是
 * {"err": 错误号, "msg": 说明, "data": 数据}。
 */
public class MusicManager {

    private static final String TAG = "MusicManager";
    static final String API_URL = "http://api.music.example:22580/music/api";
    /** 接口没有应答（连不上、出错或状态不是 200） */
    public static final int CODE_NO_ANSWER = -1;
    /** 应答不是接口的 JSON */
    public static final int CODE_BAD_ANSWER = -2;

    private final String username;
    private final String password;
    private String deviceId;
    private String appVersionName;
    private int appVersion;

    public MusicManager(Context context, String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * 在新线程上调用接口，callback 也在那个线程上。
     */
    public void queryMusic(final String method, final Map<String, Object> params, final ApiCallbacks.ResponseCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // Runs on the new thread, so the callback and any exception from params or from
                // the callback happen there, not on the caller's thread.
                queryMusicSync(method, params, callback);
            }
        }.start();
    }

    /**
     * 在当前线程上调用接口。callback 得到的 code：0 为成功；接口的错误号；没有应答时 CODE_NO_ANSWER，
     * 应答无法解析时 CODE_BAD_ANSWER（这两种 response 为 null）。
     */
    public void queryMusicSync(String method, Map<String, Object> params, ApiCallbacks.ResponseCallback callback) {
        StringBuilder form = new StringBuilder();
        // appendField drops null values, so an unset deviceId or appVersionName is simply absent;
        // appVersion is an int and is always sent, as 0 if never set.
        appendField(form, "method", method);
        appendField(form, "username", username);
        appendField(form, "password", password);
        appendField(form, "device_id", deviceId);
        appendField(form, "app_version_name", appVersionName);
        appendField(form, "app_version", appVersion);
        // params must not be null; its entries follow the fixed fields, so a key equal to one of
        // them, such as method, is sent twice.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            appendField(form, param.getKey(), param.getValue());
        }

        byte[] answer = HttpUtil.httpGetData(API_URL, form.toString().getBytes(StandardCharsets.UTF_8), "POST");
        // A null return is reported as CODE_NO_ANSWER before any parsing is tried.
        if (answer == null) {
            callback.onResponse(CODE_NO_ANSWER, null);
            return;
        }
        ApiResponse response;
        try {
            // Any RuntimeException in this block becomes CODE_BAD_ANSWER: invalid JSON, a root
            // that is not an object, a missing err (root.get returns null) or an err that is not a
            // number.
            JsonObject root = JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement data = root.get("data");
            // An absent data key and an explicit JSON null both give null data; msg is not read.
            response = new ApiResponse(root.get("err").getAsInt(), data == null || data.isJsonNull() ? null : data);
        } catch (RuntimeException e) {
            Log.e(TAG, method + ": " + e);
            callback.onResponse(CODE_BAD_ANSWER, null);
            return;
        }
        // The server's err is passed as the code, so the caller tells success from failure by the
        // code while the response is present either way.
        callback.onResponse(response.getError(), response);
    }

    /**
     * Writes name=value, both URL-encoded as UTF-8; the '&' goes in only when the form already has
     * content. Values go through String.valueOf, so appVersion 12 gives app_version=12.
     */
    private static void appendField(StringBuilder form, String name, Object value) {
        if (value == null) {
            return;
        }
        try {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch cannot be
            // reached.
            throw new AssertionError(e);
        }
    }
}
