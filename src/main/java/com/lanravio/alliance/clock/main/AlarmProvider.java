/*
 * Keeps alarms in a SQLite table and serves them through a table URI and a per-row URI. A query
 * honours the caller's selection only for the table URI and replaces it with an _ID match for a
 * row URI. update and delete always take the id from the URI's last path segment, and every
 * insert, update and delete calls notifyChange so cursors registered in query can refresh.
 */
package com.lanravio.alliance.clock.main;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * 闹钟表(alarms.db的alarms), 在Alarm.Columns.CONTENT_URI下; 每次改动通知该URI
 */
public class AlarmProvider extends ContentProvider {

	private static final String TABLE = "alarms";
	private static final int ALARMS = 1;
	private static final int ALARMS_ID = 2;
	/**
	 * Same authority as Alarm.Columns.CONTENT_URI; alarm/# matches only a numeric last segment.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURLMatcher.addURI("com.lanravio.alliance.clock.main", "alarm", ALARMS);
		sURLMatcher.addURI("com.lanravio.alliance.clock.main", "alarm/#", ALARMS_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "alarms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// An _ID declared INTEGER PRIMARY KEY aliases SQLite's rowid, so the rowId from insert
			// is the value Alarm.id receives.
			db.execSQL("CREATE TABLE " + TABLE + " (" + Alarm.Columns._ID
					+ " INTEGER PRIMARY KEY, " + Alarm.Columns.HOUR + " INTEGER, "
					+ Alarm.Columns.MINUTES + " INTEGER, "
					+ Alarm.Columns.DAYS_OF_WEEK + " INTEGER, "
					+ Alarm.Columns.ENABLED + " INTEGER, " + Alarm.Columns.LABEL
					+ " TEXT, " + Alarm.Columns.ALERT + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE);
		if (sURLMatcher.match(uri) == ALARMS_ID) {
			selection = Alarm.Columns._ID + "=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		// Columns come back in projection order; Alarms always passes ALARM_QUERY_COLUMNS, so
		// Alarm(Cursor) can read them by index.
		Cursor cursor = qb.query(mOpenHelper.getReadableDatabase(), projection,
				selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Any URI that is not a single row, including an unknown one, is reported as the directory
		// type.
		return sURLMatcher.match(uri) == ALARMS_ID ? "vnd.android.cursor.item/alarms"
				: "vnd.android.cursor.dir/alarms";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new row URI is built from CONTENT_URI and the returned rowId, whatever URI the
		// caller passed.
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		Uri newUri = ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// The id comes from the last path segment, e.g. .../alarm/4 updates row 4; the caller's
		// selection and arguments are not used.
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values,
				Alarm.Columns._ID + "=?", new String[] { uri.getLastPathSegment() });
		// Sent whether or not a row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLE,
				Alarm.Columns._ID + "=?", new String[] { uri.getLastPathSegment() });
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
