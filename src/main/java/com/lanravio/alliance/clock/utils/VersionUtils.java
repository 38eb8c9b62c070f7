/*
 * Compares the running SDK level with the Froyo version code.
 */
package com.lanravio.alliance.clock.utils;

import android.os.Build;

/**
 * 系统版本判断
 */
public class VersionUtils {

	/**
	 * 是否为Android 2.2(Froyo)及以上
	 */
	public static boolean isFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

}
