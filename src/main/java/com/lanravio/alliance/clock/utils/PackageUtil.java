/*
 * Static helpers over PackageManager and launcher intents: one tests installation by looking up
 * application info, and the other starts a named activity in another package.
 */
package com.lanravio.alliance.clock.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 应用包相关工具: 检查其他应用是否安装、启动其他应用
 */
public class PackageUtil {

	/**
	 * 检查指定包名的应用是否已安装
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 按包名和Activity名启动其他应用
	 */
	public static void startApp(String packageName, String activityName, Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, activityName));
		// NEW_TASK lets this start the activity from a non-Activity context such as the
		// Application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
