/*
 * Shows long toasts through one static slot, so each new toast cancels the previous one. The alarm
 * variant computes the time left until the next alarm and fills a localized sentence template.
 */
package com.lanravio.alliance.clock.utils;

import android.content.Context;
import android.widget.Toast;

import com.lanravio.alliance.clock.main.Alarm;
import com.lanravio.alliance.clock.main.Alarms;
import com.lanravio.alliance.clock.main.R;

/**
 * 只保留一个Toast: 新的出现前取消旧的
 */
public class ToastMaster {

	private static Toast sToast;

	public static void popToast(Context context, String text) {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		sToast.show();
	}

	/**
	 * 提示离闹钟响还有多久, 如"闹钟将在1天2小时3分钟后响起"
	 */
	public static void popAlarmSetToast(Context context, int hour, int minute,
			Alarm.DaysOfWeek daysOfWeek) {
		long delta = Alarms.calculateAlarm(hour, minute, daysOfWeek)
				- System.currentTimeMillis();
		// Integer division truncates: a delta of 26h 3m 40s gives hours 26 and minutes 3, then
		// days 1 and hours 2, and the seconds are dropped.
		long hours = delta / (1000 * 60 * 60);
		long minutes = delta / (1000 * 60) % 60;
		long days = hours / 24;
		hours = hours % 24;

		String daySeq = days == 0 ? "" : days == 1 ? context
				.getString(R.string.one_day) : context.getString(R.string.days,
				Long.toString(days));
		String hourSeq = hours == 0 ? "" : hours == 1 ? context
				.getString(R.string.one_hour) : context.getString(
				R.string.hours, Long.toString(hours));
		String minSeq = minutes == 0 ? "" : minutes == 1 ? context
				.getString(R.string.one_minute) : context.getString(
				R.string.minutes, Long.toString(minutes));

		// 有天、时、分的各占一位, 选出alarm_set里对应的说法
		int index = (days > 0 ? 1 : 0) | (hours > 0 ? 2 : 0) | (minutes > 0 ? 4 : 0);
		// The array needs eight entries, one for each index 0..7; for example, days and minutes
		// without hours give index 5.
		String[] formats = context.getResources().getStringArray(R.array.alarm_set);
		popToast(context, String.format(formats[index], daySeq, hourSeq, minSeq));
	}
}
