/*
 * Stores download rows in a SQLite table and serves them through a URI for the whole table or one
 * for a single row by id. whereFor and argsFor turn a single-row URI into an _ID=? clause whose id
 * argument comes before any caller arguments, so query, update and delete share the same
 * addressing. Status values use HTTP-style ranges, so isStatusSuccess and isStatusError are plain
 * range checks.
 */
package com.lanravio.alliance.clock.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * 下载记录表(downloads)的内容提供者, 每次增删改都通知 DownloadTableMetaData.CONTENT_URI
 */
public class DownloadProvider extends ContentProvider {

	public static final String AUTHORITY = "com.lanravio.alliance.clock.downloads";

	private static final int DOWNLOADS = 1;
	private static final int DOWNLOAD_ID = 2;

	/**
	 * Maps the downloads path to DOWNLOADS and downloads/<number> to DOWNLOAD_ID; any other path
	 * yields NO_MATCH, which getType, insert and whereFor reject with IllegalArgumentException.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, DownloadTableMetaData.TABLE_NAME, DOWNLOADS);
		sUriMatcher.addURI(AUTHORITY, DownloadTableMetaData.TABLE_NAME + "/#", DOWNLOAD_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	/**
	 * 下载表的结构与状态值(状态值沿用HTTP状态码: 2xx成功, 4xx/5xx失败)
	 */
	public static final class DownloadTableMetaData implements BaseColumns {
		public static final String TABLE_NAME = "downloads";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		public static final String COLUMN_URI = "uri";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_DESCRIPTION = "description";
		public static final String COLUMN_MIME_TYPE = "mimetype";
		public static final String COLUMN_DESTINATION = "destination";
		public static final String COLUMN_SOURCE_TYPE = "source_type";
		public static final String COLUMN_PACKAGE_NAME = "package_name";
		public static final String COLUMN_SHOW_NOTIFICATION = "show_notification";
		public static final String COLUMN_STATUS = "status";
		public static final String COLUMN_CURRENT_BYTES = "current_bytes";
		public static final String COLUMN_TOTAL_BYTES = "total_bytes";

		/**
		 * Values below 200 mean still in progress; getDownloadingAlarms relies on everything below
		 * 400 being a non-failed state.
		 */
		public static final int STATUS_PENDING = 190;
		public static final int STATUS_RUNNING = 192;
		public static final int STATUS_SUCCESS = 200;
		/** 保存文件失败(存储不可用或空间不足) */
		public static final int STATUS_FILE_ERROR = 492;
		/** 传输中断 */
		public static final int STATUS_HTTP_DATA_ERROR = 495;

		/**
		 * Example: 200 counts as success, 404 and 495 as errors, and 190 and 192 as neither.
		 */
		public static boolean isStatusSuccess(int status) {
			return status >= 200 && status < 300;
		}

		public static boolean isStatusPending(int status) {
			return status == STATUS_PENDING;
		}

		public static boolean isStatusError(int status) {
			return status >= 400 && status < 600;
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(android.content.Context context) {
			// Schema version 1; onUpgrade drops and recreates the table, so raising this number
			// discards every download row.
			super(context, "downloads.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, so an id a worker still
			// holds never points at a newer download; total_bytes defaults to -1, the same
			// unknown-length value DownloadManager writes.
			db.execSQL("CREATE TABLE " + DownloadTableMetaData.TABLE_NAME + " ("
					+ DownloadTableMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DownloadTableMetaData.COLUMN_URI + " TEXT, "
					+ DownloadTableMetaData.COLUMN_TITLE + " TEXT, "
					+ DownloadTableMetaData.COLUMN_DESCRIPTION + " TEXT, "
					+ DownloadTableMetaData.COLUMN_MIME_TYPE + " TEXT, "
					+ DownloadTableMetaData.COLUMN_DESTINATION + " INTEGER, "
					+ DownloadTableMetaData.COLUMN_SOURCE_TYPE + " INTEGER, "
					+ DownloadTableMetaData.COLUMN_PACKAGE_NAME + " TEXT, "
					+ DownloadTableMetaData.COLUMN_SHOW_NOTIFICATION + " INTEGER, "
					+ DownloadTableMetaData.COLUMN_STATUS + " INTEGER, "
					+ DownloadTableMetaData.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0, "
					+ DownloadTableMetaData.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DownloadTableMetaData.TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened on the first getReadableDatabase or
		// getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case DOWNLOADS:
			return "vnd.android.cursor.dir/vnd.lanravio.download";
		case DOWNLOAD_ID:
			return "vnd.android.cursor.item/vnd.lanravio.download";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String where = whereFor(uri, selection);
		Cursor c = mOpenHelper.getReadableDatabase().query(DownloadTableMetaData.TABLE_NAME,
				projection, where, argsFor(uri, selectionArgs), null, null, sortOrder);
		// Lets the returned cursor learn of later notifyChange calls on this URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sUriMatcher.match(uri) != DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = mOpenHelper.getWritableDatabase().insert(DownloadTableMetaData.TABLE_NAME, null,
				values);
		// SQLiteDatabase.insert returns -1 on failure; the provider then returns null and
		// announces nothing.
		if (id < 0) {
			return null;
		}
		Uri result = ContentUris.withAppendedId(DownloadTableMetaData.CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(DownloadTableMetaData.TABLE_NAME, values,
				whereFor(uri, selection), argsFor(uri, selectionArgs));
		// Changes are announced only when a row matched, so a progress write for a removed
		// download produces no event.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(DownloadTableMetaData.TABLE_NAME,
				whereFor(uri, selection), argsFor(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	private static String whereFor(Uri uri, String selection) {
		switch (sUriMatcher.match(uri)) {
		case DOWNLOADS:
			return selection;
		case DOWNLOAD_ID:
			// For .../downloads/7 with selection status=? this yields _ID=? AND (status=?); the
			// parentheses keep an OR in the caller's selection from bypassing the id test.
			return DownloadTableMetaData._ID + "=?"
					+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String[] argsFor(Uri uri, String[] selectionArgs) {
		if (sUriMatcher.match(uri) != DOWNLOAD_ID) {
			return selectionArgs;
		}
		// Example: .../downloads/7 with arguments {"192"} becomes {"7", "192"}, matching the
		// placeholder order whereFor builds; for the table URI the arguments pass through
		// unchanged.
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}
}
