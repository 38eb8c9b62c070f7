/*
 * Thin static wrappers over android.util.Log at info and error level; the tag is a fixed default,
 * a given string, or the class's simple name.
 */
package com.lanravio.alliance.clock.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

	private static final String TAG = "FansClock";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(Class<?> clazz, String msg) {
		Log.i(clazz.getSimpleName(), msg);
	}

	public static void e(Class<?> clazz, String msg) {
		Log.e(clazz.getSimpleName(), msg);
	}

}
