/*
 * Maps a download's title and MIME type to a file path, creating the directory when needed and
 * failing with a status code that DownloadManager writes into the row. DownloadManager relies on
 * getting the same path again later so it can find and delete the file.
 */
package com.lanravio.alliance.clock.download;

import android.os.Environment;

import com.lanravio.alliance.clock.main.FansClocksApplaction;

import java.io.File;

/**
 * 下载文件的保存位置
 */
public class Helper {

	/** 保存到外部存储(应用的外部文件目录) */
	public static final int DESTINATION_EXTERNAL = 0;

	/**
	 * 按标题与MIME类型得出保存路径: 同样的参数总是得到同一个文件。音频放在Alarms目录, 其他放在Download目录。
	 * destination为0时用外部存储, 否则用应用内部存储; contentLength大于0时检查剩余空间。
	 */
	public static String generateSaveFile(String title, String mimeType, int destination,
			long contentLength, int sourceType) throws GenerateSaveFileError {
		String type = mimeType != null && mimeType.startsWith("audio/") ? Environment.DIRECTORY_ALARMS
				: Environment.DIRECTORY_DOWNLOADS;
		File dir = destination == DESTINATION_EXTERNAL ? FansClocksApplaction.getInstance()
				.getExternalFilesDir(type) : new File(FansClocksApplaction.getInstance().getFilesDir(), type);
		// mkdirs is only tried when the directory is missing; getExternalFilesDir can return null
		// when external storage is unavailable, and both cases end as STATUS_FILE_ERROR.
		if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
			throw new GenerateSaveFileError(DownloadProvider.DownloadTableMetaData.STATUS_FILE_ERROR,
					"存储不可用");
		}
		if (contentLength > 0 && dir.getUsableSpace() < contentLength) {
			throw new GenerateSaveFileError(DownloadProvider.DownloadTableMetaData.STATUS_FILE_ERROR,
					"存储空间不足");
		}
		// Path separators in the title become underscores so the file stays inside dir, e.g.
		// a/b.mp3 becomes a_b.mp3.
		return new File(dir, title.replace(File.separatorChar, '_')).getPath();
	}

	public static class GenerateSaveFileError extends Exception {
		private static final long serialVersionUID = 1L;
		public final int mStatus;

		public GenerateSaveFileError(int status, String message) {
			super(message);
			mStatus = status;
		}
	}
}
