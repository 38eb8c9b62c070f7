/*
 * Reads and writes alarms through the alarm content provider and keeps one AlarmManager broadcast
 * aimed at the earliest enabled alarm. Each write method ends with setNextAlert, which recomputes
 * the next firing time over all rows using calculateNextAlert and calculateAlarm. Only one pending
 * broadcast exists, because every call uses request code 0 and the same receiver intent; the alarm
 * id rides as an extra that FLAG_UPDATE_CURRENT replaces.
 */
package com.lanravio.alliance.clock.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 闹钟的增删改查; 每次改动后用AlarmManager排定下一个开启的闹钟
 */
public class Alarms {

	/** AlarmReceiver收到的Intent里的闹钟id */
	public static final String ALARM_ID = "alarm_id";

	public static List<Alarm> getAlarms() {
		List<Alarm> alarms = new ArrayList<Alarm>();
		Cursor cursor = FansClocksApplaction.getInstance().getContentResolver()
				.query(Alarm.Columns.CONTENT_URI, Alarm.Columns.ALARM_QUERY_COLUMNS,
						null, null, Alarm.Columns.DEFAULT_SORT_ORDER);
		// A null cursor gives an empty list; rows arrive already sorted by hour and minute.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				alarms.add(new Alarm(cursor));
			}
			cursor.close();
		}
		return alarms;
	}

	public static Alarm getAlarm(ContentResolver resolver, int alarmId) {
		Alarm alarm = null;
		Cursor cursor = resolver.query(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId),
				Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				alarm = new Alarm(cursor);
			}
			cursor.close();
		}
		return alarm;
	}

	/**
	 * 保存新闹钟并设置其id
	 * 
	 * @return 它下次响的时间(毫秒)
	 */
	public static long addAlarm(Context context, Alarm alarm) {
		android.net.Uri uri = context.getContentResolver().insert(
				Alarm.Columns.CONTENT_URI, createContentValues(alarm));
		// parseId takes the trailing number of the new row URI, e.g. .../alarm/9 gives 9.
		alarm.id = (int) ContentUris.parseId(uri);
		setNextAlert(context);
		// The time is computed for this alarm even if it is disabled, whereas setNextAlert
		// considers only enabled alarms.
		return calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
	}

	/**
	 * @return 它下次响的时间(毫秒)
	 */
	public static long setAlarm(Context context, Alarm alarm) {
		context.getContentResolver().update(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id),
				createContentValues(alarm), null, null);
		setNextAlert(context);
		return calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
	}

	public static void deleteAlarm(Context context, int alarmId) {
		context.getContentResolver().delete(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId),
				null, null);
		setNextAlert(context);
	}

	public static void enableAlarm(Context context, int id, boolean enabled) {
		ContentValues values = new ContentValues(1);
		values.put(Alarm.Columns.ENABLED, enabled ? 1 : 0);
		context.getContentResolver().update(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id),
				values, null, null);
		setNextAlert(context);
	}

	/**
	 * @return 开启的闹钟中最早响的一个, 没有则为null
	 */
	public static Alarm calculateNextAlert(Context context) {
		Alarm next = null;
		// A tie keeps the earlier alarm in hour/minute order, because only a strictly smaller time
		// replaces it.
		long minTime = Long.MAX_VALUE;
		for (Alarm alarm : getAlarms()) {
			if (!alarm.enabled) {
				continue;
			}
			long time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
			if (time < minTime) {
				minTime = time;
				next = alarm;
			}
		}
		return next;
	}

	/**
	 * 用AlarmManager排定下一个闹钟, 没有开启的闹钟就取消已排定的
	 */
	public static void setNextAlert(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Alarm alarm = calculateNextAlert(context);
		Intent intent = new Intent(context, AlarmReceiver.class);
		if (alarm == null) {
			// FLAG_NO_CREATE returns the existing PendingIntent or null, so this path never
			// creates one; cancelling both the alarm and the PendingIntent clears the schedule.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
			if (sender != null) {
				am.cancel(sender);
				sender.cancel();
			}
			return;
		}
		intent.putExtra(ALARM_ID, alarm.id);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// RTC_WAKEUP fires at a wall-clock time and wakes the device; on newer platforms set may
		// deliver the broadcast inexactly.
		am.set(AlarmManager.RTC_WAKEUP,
				calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek), sender);
	}

	/**
	 * @return 从现在起, 下一个hour:minutes且落在重复日上的时刻(毫秒)
	 */
	public static long calculateAlarm(int hour, int minutes, Alarm.DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Example: at 08:00 an alarm for 07:30 has already passed today, so the candidate moves to
		// tomorrow at 07:30; a time equal to now also moves forward a day.
		if (c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		// Example: the candidate is Saturday and only Monday is set, so getNextAlarm returns 2 and
		// the result is Monday at hour:minutes; a non-repeating alarm adds 0.
		c.add(Calendar.DAY_OF_YEAR, daysOfWeek.getNextAlarm(c));
		return c.getTimeInMillis();
	}

	private static ContentValues createContentValues(Alarm alarm) {
		// The id is not written: insert lets SQLite assign it, and update takes it from the URI.
		ContentValues values = new ContentValues(6);
		values.put(Alarm.Columns.ENABLED, alarm.enabled ? 1 : 0);
		values.put(Alarm.Columns.HOUR, alarm.hour);
		values.put(Alarm.Columns.MINUTES, alarm.minutes);
		values.put(Alarm.Columns.DAYS_OF_WEEK, alarm.daysOfWeek.getCoded());
		values.put(Alarm.Columns.LABEL, alarm.label);
		values.put(Alarm.Columns.ALERT, alarm.alert == null ? null : alarm.alert.toString());
		return values;
	}
}
