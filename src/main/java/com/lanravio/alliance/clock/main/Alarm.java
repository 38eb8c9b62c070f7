/*
 * Holds one alarm in memory and builds it from a row of the alarm table. The Cursor constructor
 * reads columns by position, so it depends on the query using Columns.ALARM_QUERY_COLUMNS in that
 * exact order. DaysOfWeek packs the repeat days into the low seven bits of an int, which is the
 * value the daysofweek column stores.
 */
package com.lanravio.alliance.clock.main;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Calendar;

/**
 * 一个闹钟: 时间、重复的星期、偶像名(label)和铃声(alert)
 */
public final class Alarm {

	public static class Columns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.lanravio.alliance.clock.main/alarm");

		public static final String HOUR = "hour";
		public static final String MINUTES = "minutes";
		/** 重复的星期, 位0为星期日 */
		public static final String DAYS_OF_WEEK = "daysofweek";
		public static final String ENABLED = "enabled";
		public static final String LABEL = "label";
		public static final String ALERT = "alert";

		/**
		 * Sorts by hour and then by minute; ASC is written only for minutes, and hour uses the
		 * default, which is also ascending.
		 */
		public static final String DEFAULT_SORT_ORDER = HOUR + ", " + MINUTES + " ASC";

		/**
		 * The order matters: Alarm(Cursor) reads index 0 as _ID through index 6 as ALERT.
		 */
		static final String[] ALARM_QUERY_COLUMNS = { _ID, HOUR, MINUTES,
				DAYS_OF_WEEK, ENABLED, LABEL, ALERT };
	}

	/** 未保存时为-1 */
	public int id = -1;
	public boolean enabled;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek = new DaysOfWeek(0);
	public String label;
	public Uri alert;

	public Alarm() {
	}

	Alarm(Cursor c) {
		id = c.getInt(0);
		hour = c.getInt(1);
		minutes = c.getInt(2);
		daysOfWeek = new DaysOfWeek(c.getInt(3));
		// Only the stored value 1 counts as enabled; createContentValues writes 1 or 0.
		enabled = c.getInt(4) == 1;
		label = c.getString(5);
		String alertString = c.getString(6);
		alert = alertString == null ? null : Uri.parse(alertString);
	}

	/**
	 * @return 如 "07:05"
	 */
	public String getFormartedTime() {
		return String.format("%02d:%02d", hour, minutes);
	}

	/**
	 * 一周中重复的日子, 每天一位: 0为星期日, 1为星期一 ... 6为星期六
	 */
	public static final class DaysOfWeek {

		private int mDays;

		DaysOfWeek(int days) {
			mDays = days;
		}

		/**
		 * 设置闹钟界面的数组在7处重复星期日, 所以按7取余
		 */
		public void set(int day, boolean set) {
			if (set) {
				// Example: day 7 and day 0 both set bit 0 (Sunday), while day 3 sets bit 3
				// (Wednesday).
				mDays |= (1 << (day % 7));
			} else {
				mDays &= ~(1 << (day % 7));
			}
		}

		public boolean isSet(int day) {
			return (mDays & (1 << day)) > 0;
		}

		public int getCoded() {
			return mDays;
		}

		public boolean isRepeatSet() {
			return mDays != 0;
		}

		public boolean[] getBooleanArray() {
			boolean[] ret = new boolean[7];
			for (int i = 0; i < 7; i++) {
				ret[i] = isSet(i);
			}
			return ret;
		}

		/**
		 * @return 从c那天起到下一个重复日的天数(c那天是重复日则为0); 不重复的闹钟为0, 即下一个到点就响
		 */
		public int getNextAlarm(Calendar c) {
			if (mDays == 0) {
				return 0;
			}
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting SUNDAY gives 0 to 6, matching
			// the bit numbers.
			int today = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			int dayCount = 0;
			for (; dayCount < 7; dayCount++) {
				// Example: on Friday (5) with only Monday (1) set, it checks 5, 6, 0 and 1 and
				// stops at dayCount 3.
				if (isSet((today + dayCount) % 7)) {
					break;
				}
			}
			return dayCount;
		}
	}
}
