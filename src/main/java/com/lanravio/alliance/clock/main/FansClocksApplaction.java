/*
 * Application subclass that stores itself in a static field, opens a private preferences file and
 * initializes FansAlarmApi in onCreate. It then offers synchronous (commit) reads and writes of
 * string and boolean entries in that file. Session access goes to the Session singleton, and
 * updateFlag lives only in memory and starts true.
 */
package com.lanravio.alliance.clock.main;

import android.app.Application;
import android.content.SharedPreferences;

import com.lanravio.alliance.clock.api.FansAlarmApi;

/**
 * 应用入口: 持久缓存(跨启动保留)、会话与升级标记
 */
public class FansClocksApplaction extends Application {

	/**
	 * Null until onCreate runs; getInstance returns it as is.
	 */
	private static FansClocksApplaction instance;

	private SharedPreferences preferences;

	private boolean updateFlag = true;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		preferences = getSharedPreferences("fans_clock", MODE_PRIVATE);
		FansAlarmApi.init();
	}

	public static FansClocksApplaction getInstance() {
		return instance;
	}

	public Session getSession() {
		return Session.getInstance();
	}

	public void persistentlyCache(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public String getPersistentCache(String key) {
		return preferences.getString(key, null);
	}

	public void putBooleanCache(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * 未保存过的标记读作true(首次进入)
	 */
	public boolean getBooleanCache(String key) {
		return preferences.getBoolean(key, true);
	}

	public boolean isUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(boolean updateFlag) {
		this.updateFlag = updateFlag;
	}
}
