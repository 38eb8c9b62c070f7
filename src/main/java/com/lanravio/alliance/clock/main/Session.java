/*
 * Lazily created process-wide singleton that holds display metrics set by callers and a
 * DownloadManager built on first request from the Application context.
 */
package com.lanravio.alliance.clock.main;

import android.util.DisplayMetrics;

import com.lanravio.alliance.clock.download.DownloadManager;

/**
 * 运行期共享状态: 屏幕尺寸与下载管理器
 */
public class Session {

	private static Session instance;

	private DisplayMetrics displayMetrics;

	private DownloadManager downloadManager;

	public static synchronized Session getInstance() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}

	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	public void setDisplayMetrics(DisplayMetrics displayMetrics) {
		this.displayMetrics = displayMetrics;
	}

	/**
	 * Synchronized so concurrent first calls build only one manager; it needs
	 * FansClocksApplaction.onCreate to have run, since it passes getInstance().
	 */
	public synchronized DownloadManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(FansClocksApplaction.getInstance());
		}
		return downloadManager;
	}
}
