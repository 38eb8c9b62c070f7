/*
 * Runs HTTP downloads that are recorded as rows of the downloads table, one at a time on a single
 * daemon thread. enqueue inserts a pending row and hands its id to resumeDownload, which uses
 * mActive to drop duplicates and schedules download. download reads the row, streams the body into
 * the file chosen by Helper.generateSaveFile, and writes status and byte counts back through
 * updateRow, which also refreshes the notification. A row deleted through remove stops the
 * transfer at its next progress write, because updateRow then finds no row to update.
 */
package com.lanravio.alliance.clock.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.lanravio.alliance.clock.download.DownloadProvider.DownloadTableMetaData;
import com.lanravio.alliance.clock.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 下载管理: 请求记入下载表后在后台线程逐个下载到 Helper.generateSaveFile 给出的文件,
 * 下载中不断更新表中的字节数与状态(内容提供者随之通知 CONTENT_URI)
 */
public class DownloadManager {
	private static final String TAG = "DownloadManager";
	/** 两次写入进度之间的最短间隔 */
	private static final long PROGRESS_INTERVAL_MS = 200;

	private static final String CHANNEL_ID = "downloads";

	private final Context mContext;
	private final ContentResolver mResolver;
	/**
	 * A single worker runs queued downloads strictly one after another in submission order; the
	 * daemon flag keeps the thread from blocking JVM exit.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "download");
			thread.setDaemon(true);
			return thread;
		}
	});
	/** 已排队或正在下载的记录, 避免同一条被下载两次 */
	private final Set<Long> mActive = Collections.synchronizedSet(new HashSet<Long>());

	public DownloadManager(Context context) {
		mContext = context;
		mResolver = context.getContentResolver();
		// 上次进程结束时未完成的下载回到等待状态, 由 resumeDownload 继续
		ContentValues values = new ContentValues();
		values.put(DownloadTableMetaData.COLUMN_STATUS, DownloadTableMetaData.STATUS_PENDING);
		// The ?-bound argument matches status 192 exactly; the provider announces a change only if
		// some row was actually reset.
		mResolver.update(DownloadTableMetaData.CONTENT_URI, values, DownloadTableMetaData.COLUMN_STATUS
				+ "=?", new String[] { String.valueOf(DownloadTableMetaData.STATUS_RUNNING) });
	}

	/**
	 * 记入下载表并开始下载, 返回记录id
	 */
	public long enqueue(DownloadRequest request) {
		// Every request field goes into the row so that download can rebuild all it needs from the
		// id alone; the notification flag is stored as 1 or 0 for the INTEGER column.
		ContentValues values = new ContentValues();
		values.put(DownloadTableMetaData.COLUMN_URI, request.mUri.toString());
		values.put(DownloadTableMetaData.COLUMN_TITLE, request.mTitle);
		values.put(DownloadTableMetaData.COLUMN_DESCRIPTION, request.mDescription);
		values.put(DownloadTableMetaData.COLUMN_MIME_TYPE, request.mMimeType);
		values.put(DownloadTableMetaData.COLUMN_DESTINATION, request.mDestination);
		values.put(DownloadTableMetaData.COLUMN_SOURCE_TYPE, request.mSourceType);
		values.put(DownloadTableMetaData.COLUMN_PACKAGE_NAME, request.mPackageName);
		values.put(DownloadTableMetaData.COLUMN_SHOW_NOTIFICATION, request.mShowRunningNotification ? 1 : 0);
		values.put(DownloadTableMetaData.COLUMN_STATUS, DownloadTableMetaData.STATUS_PENDING);
		// parseId takes the trailing number of the new row URI, e.g. .../downloads/7 gives 7.
		long id = ContentUris.parseId(mResolver.insert(DownloadTableMetaData.CONTENT_URI, values));
		// The row is inserted first so the worker finds it when it reads by id.
		resumeDownload(id);
		return id;
	}

	/**
	 * 未失败的下载(等待、进行中、已完成), 以请求的标题为键; 同一标题取最新的一条
	 */
	public HashMap<String, DownloadInfo> getDownloadingAlarms() {
		HashMap<String, DownloadInfo> infos = new HashMap<String, DownloadInfo>();
		// status<400 keeps pending (190), running (192) and success (200) rows and drops the
		// 4xx/5xx failures; sorting by _ID ascending lets a later row with the same title
		// overwrite an earlier one in the map.
		Cursor c = mResolver.query(DownloadTableMetaData.CONTENT_URI, null,
				DownloadTableMetaData.COLUMN_STATUS + "<?", new String[] { "400" },
				DownloadTableMetaData._ID);
		// A null cursor yields an empty map rather than an error.
		if (c == null) {
			return infos;
		}
		try {
			while (c.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.mId = c.getLong(c.getColumnIndexOrThrow(DownloadTableMetaData._ID));
				info.mUri = c.getString(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_URI));
				info.mTitle = c.getString(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_TITLE));
				info.mStatus = c.getInt(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_STATUS));
				info.mCurrentBytes = c.getLong(c
						.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_CURRENT_BYTES));
				info.mTotalBytes = c.getLong(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_TOTAL_BYTES));
				// Example: rows 3 and 5 both titled x.mp3 leave only row 5 under that key.
				infos.put(info.mTitle, info);
			}
		} finally {
			c.close();
		}
		return infos;
	}

	/**
	 * 删除记录及其文件; 正在进行的下载随之停止
	 */
	public void remove(long id) {
		// The path is derived before the delete, because saveFileOf needs the row's title, MIME
		// type, destination and source type, which are gone afterwards.
		String file = saveFileOf(id);
		// Deleting the row is what halts a running transfer: the worker's next updateRow returns
		// false and the worker deletes its own partial file.
		mResolver.delete(ContentUris.withAppendedId(DownloadTableMetaData.CONTENT_URI, id), null, null);
		if (file != null) {
			new File(file).delete();
		}
	}

	/**
	 * 重新下载一条记录(从头开始); 已在排队或下载中的不重复
	 */
	public void resumeDownload(final long id) {
		// Set.add returns false when the id is already queued or running, so a repeated call is
		// dropped; the finally block clears the id even if download throws, which allows a later
		// retry.
		if (!mActive.add(id)) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					download(id);
				} finally {
					mActive.remove(id);
				}
			}
		});
	}

	/**
	 * Recomputes the save path from the row with contentLength 0, which skips the free-space
	 * check; because generateSaveFile maps the same arguments to the same file, this is the file
	 * download wrote. Returns null when the row is missing or the directory cannot be made.
	 */
	private String saveFileOf(long id) {
		Cursor c = mResolver.query(ContentUris.withAppendedId(DownloadTableMetaData.CONTENT_URI, id),
				null, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			return Helper.generateSaveFile(c.getString(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_TITLE)),
					c.getString(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_MIME_TYPE)),
					c.getInt(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_DESTINATION)), 0,
					c.getInt(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_SOURCE_TYPE)));
		} catch (Helper.GenerateSaveFileError e) {
			return null;
		} finally {
			c.close();
		}
	}

	/**
	 * 写入一条记录的字段, notifyTitle不为null时更新其通知; 返回false表示记录已被删除
	 */
	private boolean updateRow(Uri uri, String notifyTitle, int status, long current, long total) {
		// Status and both byte counts go out in one update; the provider's row count is the only
		// signal the worker gets that remove deleted the row.
		ContentValues values = new ContentValues();
		values.put(DownloadTableMetaData.COLUMN_STATUS, status);
		values.put(DownloadTableMetaData.COLUMN_CURRENT_BYTES, current);
		values.put(DownloadTableMetaData.COLUMN_TOTAL_BYTES, total);
		boolean exists = mResolver.update(uri, values, null, null) > 0;
		// The notification is touched only while the row still exists, so a removed download does
		// not post one again.
		if (exists && notifyTitle != null) {
			showNotification(ContentUris.parseId(uri), notifyTitle, status, current, total);
		}
		return exists;
	}

	/**
	 * Runs on the worker thread. It reads the whole row and closes the cursor before any network
	 * work; a missing row means it was removed while queued, and the method simply returns.
	 */
	private void download(long id) {
		Uri uri = ContentUris.withAppendedId(DownloadTableMetaData.CONTENT_URI, id);
		String url, title, mimeType;
		int destination, sourceType;
		boolean notify;
		Cursor c = mResolver.query(uri, null, null, null, null);
		if (c == null) {
			return;
		}
		try {
			if (!c.moveToFirst()) {
				return;
			}
			url = c.getString(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_URI));
			title = c.getString(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_TITLE));
			mimeType = c.getString(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_MIME_TYPE));
			destination = c.getInt(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_DESTINATION));
			sourceType = c.getInt(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_SOURCE_TYPE));
			notify = c.getInt(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_SHOW_NOTIFICATION)) != 0;
		} finally {
			c.close();
		}

		// 要显示通知时为标题, 否则为null
		String notifyTitle = notify ? title : null;
		HttpURLConnection conn = null;
		File file = null;
		// current and total sit outside the try so the IOException handler can record how far the
		// transfer got; total stays -1 until the response length is known.
		long current = 0;
		long total = -1;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// getResponseCode performs the request; only 200 continues, so any other code,
			// including a redirect the connection did not follow, ends the download here.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "download " + url + " failed: HTTP " + code);
				// A 4xx or 5xx code is stored as the status itself, so HTTP 404 becomes status
				// 404; any other non-200 code, such as 304, becomes STATUS_HTTP_DATA_ERROR (495).
				// The byte counts reset to 0 and -1.
				updateRow(uri, notifyTitle, code >= 400 && code < 600 ? code
						: DownloadTableMetaData.STATUS_HTTP_DATA_ERROR, 0, -1);
				return;
			}
			// getContentLength is -1 when the server sends no length; that value is stored as the
			// unknown total and makes generateSaveFile skip its space check.
			total = conn.getContentLength();
			file = new File(Helper.generateSaveFile(title, mimeType, destination, total, sourceType));
			// Marking RUNNING before the output stream is opened also catches a remove made during
			// connection setup; returning here leaves no file behind.
			if (!updateRow(uri, notifyTitle, DownloadTableMetaData.STATUS_RUNNING, 0, total)) {
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long lastUpdate = SystemClock.uptimeMillis();
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					long now = SystemClock.uptimeMillis();
					// Progress is written at most once per PROGRESS_INTERVAL_MS (200 ms) of uptime
					// rather than for each 8 KB buffer, which bounds provider writes and change
					// notifications.
					if (now - lastUpdate >= PROGRESS_INTERVAL_MS) {
						lastUpdate = now;
						if (!updateRow(uri, notifyTitle, DownloadTableMetaData.STATUS_RUNNING, current, total)) {
							// 记录已被删除
							out.close();
							// The stream was closed just above so the delete applies to a finished
							// handle; the finally block closes it again, which has no effect on a
							// closed FileOutputStream.
							file.delete();
							return;
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Both counts are set to the bytes actually received, so a response without a length
			// still ends with total equal to current. If the row vanished before this final write,
			// the finished file is deleted too.
			if (!updateRow(uri, notifyTitle, DownloadTableMetaData.STATUS_SUCCESS, current, current)) {
				file.delete();
			}
		} catch (Helper.GenerateSaveFileError e) {
			// The directory was unavailable or too small: the row gets the error's own status
			// (STATUS_FILE_ERROR) and the known total, and no file was created.
			Log.w(TAG, "download " + url + ": " + e.getMessage());
			updateRow(uri, notifyTitle, e.mStatus, 0, total);
		} catch (IOException e) {
			// Any connection, read or write failure deletes the partial file but keeps current, so
			// the row shows how far it got; a later resumeDownload restarts from byte 0.
			Log.w(TAG, "download " + url + " failed", e);
			if (file != null) {
				file.delete();
			}
			updateRow(uri, notifyTitle, DownloadTableMetaData.STATUS_HTTP_DATA_ERROR, current, total);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载中显示进度, 结束时显示完成或失败
	 */
	private void showNotification(long id, String title, int status, long current, long total) {
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// API 26 and later require a channel; creating one that already exists only refreshes its
		// name, so repeating this on every progress update does no harm.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, mContext
					.getString(R.string.download_downloading), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		builder.setContentTitle(title);
		if (status == DownloadTableMetaData.STATUS_RUNNING) {
			// The percent is current*100/total in long arithmetic, e.g. 512000 of 2048000 bytes
			// gives 25; with a total of -1 or 0 the bar is indeterminate and held at 0.
			builder.setSmallIcon(android.R.drawable.stat_sys_download)
					.setContentText(mContext.getString(R.string.download_running))
					.setProgress(100, total > 0 ? (int) (current * 100 / total) : 0, total <= 0)
					.setOngoing(true);
		} else {
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentText(
					mContext.getString(DownloadTableMetaData.isStatusSuccess(status) ? R.string.download_complete
							: R.string.download_error));
		}
		// Tagging with TAG and the row id as an int gives each download one notification that
		// later states replace in place.
		manager.notify(TAG, (int) id, builder.build());
	}

	/**
	 * 一个下载请求: 地址与保存、显示所需的信息
	 */
	public static class DownloadRequest {
		private final Uri mUri;
		private String mTitle;
		private String mDescription;
		private String mMimeType;
		private String mPackageName;
		/**
		 * The default 0 equals Helper.DESTINATION_EXTERNAL, so requests save to external storage
		 * unless this is set.
		 */
		private int mDestination;
		private int mSourceType;
		/**
		 * On by default; enqueue stores it as show_notification, and download then passes the
		 * title to updateRow, which is what enables notifications.
		 */
		private boolean mShowRunningNotification = true;

		public DownloadRequest(Uri uri) {
			mUri = uri;
		}

		/** 保存文件名, 也是 getDownloadingAlarms 的键 */
		public void setTitle(String title) {
			mTitle = title;
		}

		public void setDescription(String description) {
			mDescription = description;
		}

		public void setMimeType(String mimeType) {
			mMimeType = mimeType;
		}

		public void setPackageName(String packageName) {
			mPackageName = packageName;
		}

		public void setDestination(int destination) {
			mDestination = destination;
		}

		public void setSourceType(int sourceType) {
			mSourceType = sourceType;
		}

		public void setShowRunningNotification(boolean show) {
			mShowRunningNotification = show;
		}
	}
}
