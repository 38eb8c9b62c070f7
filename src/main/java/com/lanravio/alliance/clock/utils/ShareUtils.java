/*
 * Builds a plain-text ACTION_SEND intent whose message embeds the star's name, and shows it
 * through a system chooser with a fixed title.
 */
package com.lanravio.alliance.clock.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 分享
 */
public class ShareUtils {

	/**
	 * 打开分享选择器, 分享的文字里有偶像的名字
	 */
	public static void clockShare(Context context, String starName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "我在用粉丝闹钟，每天早上" + starName
				+ "叫我起床，你也来试试吧！");
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
