/*
 * Checks the alarm's weekday arithmetic, then uses Robolectric's ShadowAlarmManager to check which
 * stored alarm Alarms picks and schedules next, including a one-time alarm that is switched off
 * once it fires.
 */
package com.lanravio.alliance.clock.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * 星期的计算与下一个闹钟的选择
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	@Test
	public void daysOfWeekNextAlarm() {
		Calendar saturday = Calendar.getInstance();
		saturday.set(2024, Calendar.JUNE, 1);
		Calendar monday = Calendar.getInstance();
		monday.set(2024, Calendar.JUNE, 3);

		Alarm.DaysOfWeek days = new Alarm().daysOfWeek;
		// With no day set, getNextAlarm answers 0; after index 1 is set, the saturday calendar is
		// 2 days from it and the monday calendar 0, so the day itself counts as 0.
		assertEquals(0, days.getNextAlarm(saturday));
		days.set(1, true);
		assertEquals(2, days.getNextAlarm(saturday));
		assertEquals(0, days.getNextAlarm(monday));
		// 设置闹钟界面的第8格也是星期日
		days.set(7, true);
		// Index 7 folds onto index 0, Sunday, which is 1 day from the saturday calendar.
		assertEquals(1, days.getNextAlarm(saturday));
		assertTrue(days.getBooleanArray()[0]);
	}

	@Test
	public void nextAlertAcrossDaysAndOneTimeAlarm() {
		Context context = FansClocksApplaction.getInstance();
		ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE));
		Calendar now = Calendar.getInstance();
		// An alarm keeps only hour and minutes, so these fields are cleared for the scheduled
		// trigger to equal soon exactly.
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);

		// 后天的那一天、比现在晚1小时
		Calendar later = (Calendar) now.clone();
		later.add(Calendar.HOUR_OF_DAY, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, while alarm days run from 0 to 6, so adding 1
		// picks the day after tomorrow; on a Saturday, (7 + 1) % 7 = 1, Monday.
		Alarm inTwoDays = alarm(later, (now.get(Calendar.DAY_OF_WEEK) + 1) % 7);
		// 每天、比现在早1小时: 明天才响, 但比后天的早
		Calendar earlier = (Calendar) now.clone();
		earlier.add(Calendar.HOUR_OF_DAY, -1);
		Alarm daily = alarm(earlier, -1);
		assertEquals(daily.id, Alarms.calculateNextAlert(context).id);

		// 不重复、半小时后
		Calendar soon = (Calendar) now.clone();
		soon.add(Calendar.MINUTE, 30);
		Alarm once = alarm(soon, -2);
		assertEquals(once.id, Alarms.calculateNextAlert(context).id);
		ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.peekNextScheduledAlarm();
		assertEquals(soon.getTimeInMillis(), scheduled.getTriggerAtMs());

		// 一次性的闹钟响过就关闭, 下一个是每天的
		alarmManager.fireAlarm(scheduled);
		// Idling the main looper lets the fired intent's work finish before the alarms are read
		// back.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Alarms.getAlarm(context.getContentResolver(), once.id).enabled);
		assertTrue(Alarms.getAlarm(context.getContentResolver(), inTwoDays.id).enabled);
		assertEquals(daily.id, Alarms.calculateNextAlert(context).id);
		assertEquals(daily.id, shadowOf(alarmManager.peekNextScheduledAlarm().operation)
				.getSavedIntent().getIntExtra(Alarms.ALARM_ID, -1));
	}

	/** day: 只在这一天(0为星期日); -1每天; -2不重复 */
	private static Alarm alarm(Calendar time, int day) {
		Alarm alarm = new Alarm();
		alarm.enabled = true;
		alarm.hour = time.get(Calendar.HOUR_OF_DAY);
		alarm.minutes = time.get(Calendar.MINUTE);
		for (int i = 0; i < 7; i++) {
			// -1 sets all seven days, 0 to 6 sets only that day, and -2 sets none, so that alarm
			// doesn't repeat.
			alarm.daysOfWeek.set(i, day == -1 || day == i);
		}
		Alarms.addAlarm(FansClocksApplaction.getInstance(), alarm);
		return alarm;
	}
}
