/*
 * Sends requests to the service synchronously over Volley and parses each JSON reply into the Gson
 * type registered for the request's method code. init must run before performRequest for a code,
 * because performRequest finds the reply type by that code. Each call builds its own HTTP client
 * and network, posts the request as JSON to a fixed endpoint, then deserializes the raw reply
 * body.
 */
package com.lanravio.alliance.clock.api;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;

import com.android.volley.HttpError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.lanravio.alliance.clock.api.response.AlarmList;
import com.lanravio.alliance.clock.api.response.FansApiResponse;
import com.lanravio.alliance.clock.api.response.PageableResponse;
import com.lanravio.alliance.clock.api.response.VersionUpgradeDetail;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.lanravio.http.frame.ParamsBuilder;
import org.lanravio.http.frame.PojoRequest;
import org.lanravio.http.frame.ResponseTypeProvider;
import org.lanravio.http.frame.packet.ApiRequest;
import org.lanravio.http.frame.packet.ApiResponse;
import org.lanravio.http.frame.toolbox.JsonParamsBuilder;
import org.lanravio.http.frame.toolbox.JsonSerializer;

public class FansAlarmApi {

	/**
	 * 铃声列表
	 */
	public static final String ALARM_LIST = "fans511";
	/**
	 * 联盟图标上传
	 */
	public static final String UPLOAD_UNIONIMAGE = "fans048";
	/**
	 * 版本升级
	 */
	public static final String VERSIONUPGRADE = "fans070";

	/**
	 * Registers reply types with the shared provider. The anonymous TypeToken subclasses keep
	 * their generic arguments, so Gson can rebuild nested types such as a PageableResponse holding
	 * an AlarmList. UPLOAD_UNIONIMAGE gets no entry here.
	 */
	public static void init() {
		// 注册铃声列表接口返回类型
		ResponseTypeProvider.getInstance().registerResponseType(ALARM_LIST,
				new TypeToken<PageableResponse<AlarmList>>() {
				}.getType());
		// 注册版本升级接口返回类型
		ResponseTypeProvider.getInstance().registerResponseType(VERSIONUPGRADE,
				new TypeToken<FansApiResponse<VersionUpgradeDetail>>() {
				}.getType());

	}

	/**
	 * Blocks the caller until the server answers, and lets HttpError from the network layer pass
	 * to the caller; the client is closed whether the call succeeds or throws.
	 */
	@SuppressLint("NewApi")
	public static ApiResponse<?> performRequest(ApiRequest request)
			throws HttpError {
		String userAgent = "volley/0";
		AndroidHttpClient client = AndroidHttpClient
				.newInstance(userAgent);
		HttpStack stack = new HttpClientStack(client);
		BasicNetwork network = new BasicNetwork(stack);
		ParamsBuilder builder = new JsonParamsBuilder("http://do.alarmhub.example:22580/framenetwork/ex.do",
			request);
		PojoRequest<? extends ApiResponse<?>> volleyRequest = new PojoRequest<ApiResponse<?>>(
				Method.POST, builder, null);
		volleyRequest.setKey(request.toString());
		NetworkResponse response;
		try {
			response = network.performRequest(volleyRequest);
		} finally {
			// Each call makes its own client; closing it releases its connections.
			client.close();
		}
		// Decodes the reply bytes with the platform default charset.
		String json = new String(response.data);
		// The reply type follows the request's method code, so a request whose code is fans511 is
		// parsed as PageableResponse<AlarmList> and one with fans070 as
		// FansApiResponse<VersionUpgradeDetail>.
		Type t = ResponseTypeProvider.getInstance().getApiResponseType(
				request.getMethod());
		return (ApiResponse<?>) JsonSerializer.DEFAULT
				.deserialize(json, t);
	}

}
