/*
 * Robolectric tests of the alarm list and the set-alarm screen, driven by clicks: each test builds
 * ClockListActivity, follows the intent it starts with startNext, and checks the stored Alarm, the
 * shadow AlarmManager's schedule and the rows the list shows. setUp caches a star name and a
 * ringtone path before each test, and a newly added alarm takes them as its label and alert.
 * Alarms needed in advance are inserted through addAlarm, not through the screens. Rows are read
 * through row(), which idles the main looper and lays the ListView out so its child views exist.
 */
package com.lanravio.alliance.clock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.alliance.clock.main.Alarm;
import com.lanravio.alliance.clock.main.Alarms;
import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;

import ics.datepicker.NumberPicker;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 闹钟列表与设置闹钟: 添加、编辑、开关、删除, 以及偶像名一栏
 */
@RunWith(RobolectricTestRunner.class)
public class ClockListActivityTest {

	/**
	 * Checkbox ids in Calendar order from Sunday, so index i equals DAY_OF_WEEK - SUNDAY and
	 * matches the daysOfWeek array.
	 */
	private static final int[] DAY_IDS = { R.id.sunday, R.id.monday, R.id.tuesday,
			R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday };

	private FansClocksApplaction app;
	private ShadowAlarmManager alarmManager;

	@Before
	public void setUp() {
		app = FansClocksApplaction.getInstance();
		app.persistentlyCache("alarm_star_name", "小明");
		// This path must come back as a file Uri in the new alarm's alert.
		app.persistentlyCache("alarm_path", "/sdcard/fans/xiaoming.mp3");
		alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void addAlarmWithDaysAndTime() throws Exception {
		// 不在整分钟边上开始, 免得测试与应用算时差时跨过一分钟
		while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
			Thread.sleep(1000);
		}
		Calendar target = Calendar.getInstance();
		target.set(Calendar.SECOND, 0);
		target.set(Calendar.MILLISECOND, 0);
		// The target is now, cut to the whole minute, plus 2 days 3 hours 6 minutes; at Monday
		// 10:20:30 it is Wednesday 13:26:00, a real wait of 2 days 3 hours 5 minutes 30 seconds,
		// which is why the toast says 5 minutes.
		target.add(Calendar.MINUTE, (2 * 24 + 3) * 60 + 6);
		// 0 for Sunday through 6 for Saturday, the index into DAY_IDS and daysOfWeek.
		int day = target.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

		ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class).setup().get();
		list.findViewById(R.id.add_clock_btn).performClick();
		SetAlarmActivity set = startNext(list, SetAlarmActivity.class);
		((NumberPicker) set.findViewById(R.id.hour)).setValue(target.get(Calendar.HOUR_OF_DAY));
		((NumberPicker) set.findViewById(R.id.minutes)).setValue(target.get(Calendar.MINUTE));
		// Only the target's weekday is checked, so the next ring is the target itself and not an
		// earlier day.
		for (int i = 0; i < 7; i++) {
			((CheckBox) set.findViewById(DAY_IDS[i])).setChecked(i == day);
		}
		set.findViewById(R.id.set_alarm_clock_btn).performClick();

		assertTrue(set.isFinishing());
		assertEquals("闹钟将在2天3小时5分钟后响起", ShadowToast.getTextOfLatestToast());
		List<Alarm> alarms = Alarms.getAlarms();
		assertEquals(1, alarms.size());
		Alarm alarm = alarms.get(0);
		boolean[] days = new boolean[7];
		days[day] = true;
		assertTrue(Arrays.equals(days, alarm.daysOfWeek.getBooleanArray()));
		assertTrue(alarm.enabled);
		assertEquals("小明", alarm.label);
		// The cached path turns into a file Uri.
		assertEquals(Uri.parse("file:///sdcard/fans/xiaoming.mp3"), alarm.alert);
		ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.peekNextScheduledAlarm();
		// Exact match, because the alarm is scheduled on the whole minute with seconds and
		// milliseconds zeroed, like the target.
		assertEquals(target.getTimeInMillis(), scheduled.getTriggerAtMs());
		assertEquals(alarm.id, shadowOf(scheduled.operation).getSavedIntent()
				.getIntExtra("alarm_id", -1));

		// The first row shows the alarm's own formatted time.
		assertEquals(alarm.getFormartedTime(), timeOfRow(list, 0).getText().toString());
	}

	@Test
	public void editFromTheList() {
		// addAlarm turns on all seven days, so unchecking Saturday and Sunday below leaves Monday
		// to Friday.
		Alarm alarm = addAlarm(7, 30);
		ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class).setup().get();
		assertEquals("07:30", timeOfRow(list, 0).getText().toString());

		row(list, 0).performClick();
		SetAlarmActivity set = startNext(list, SetAlarmActivity.class);
		NumberPicker minutes = (NumberPicker) set.findViewById(R.id.minutes);
		assertEquals(7, ((NumberPicker) set.findViewById(R.id.hour)).getValue());
		assertEquals(30, minutes.getValue());
		minutes.setValue(45);
		((CheckBox) set.findViewById(R.id.saturday)).setChecked(false);
		((CheckBox) set.findViewById(R.id.sunday)).setChecked(false);
		set.findViewById(R.id.set_alarm_clock_btn).performClick();

		Alarm stored = Alarms.getAlarm(app.getContentResolver(), alarm.id);
		assertEquals(45, stored.minutes);
		// The array starts at Sunday, as DAY_IDS does.
		assertTrue(Arrays.equals(new boolean[] { false, true, true, true, true, true, false },
				stored.daysOfWeek.getBooleanArray()));
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(45, next.get(Calendar.MINUTE));
		int weekday = next.get(Calendar.DAY_OF_WEEK);
		// The next trigger must fall on a weekday, whatever day the test runs on.
		assertTrue(weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY);
		// The list activity, still open, shows the edit without being rebuilt.
		assertEquals("07:45", timeOfRow(list, 0).getText().toString());
	}

	@Test
	public void rowToggleDisablesAndEnables() {
		Alarm alarm = addAlarm(6, 0);
		ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class).setup().get();
		CheckBox toggle = (CheckBox) row(list, 0).findViewById(R.id.clock_checked_state);
		assertTrue(toggle.isChecked());
		// An enabled row's time is pink; disabling it turns the text grey.
		assertEquals(app.getResources().getColor(R.color.text_pink), timeOfRow(list, 0)
				.getCurrentTextColor());

		toggle.performClick();
		assertFalse(Alarms.getAlarm(app.getContentResolver(), alarm.id).enabled);
		// Turning the alarm off removes its schedule, and with no other alarm nothing is left.
		assertTrue(alarmManager.getScheduledAlarms().isEmpty());
		assertEquals(app.getResources().getColor(R.color.gray_807d7e), timeOfRow(list, 0)
				.getCurrentTextColor());

		((CheckBox) row(list, 0).findViewById(R.id.clock_checked_state)).performClick();
		assertTrue(Alarms.getAlarm(app.getContentResolver(), alarm.id).enabled);
		// Turning it back on schedules exactly one alarm again.
		assertEquals(1, alarmManager.getScheduledAlarms().size());
		assertEquals(app.getResources().getColor(R.color.text_pink), timeOfRow(list, 0)
				.getCurrentTextColor());
	}

	@Test
	public void deleteAfterConfirmAndCancelKeepsIt() {
		Alarm alarm = addAlarm(8, 15);
		ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class).setup().get();
		row(list, 0).performClick();
		SetAlarmActivity set = startNext(list, SetAlarmActivity.class);

		// The action bar's right view opens the delete confirmation on this screen.
		set.getSupportedActionBar().getRightView().performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除闹钟", ((TextView) dialog.findViewById(R.id.dialog_title)).getText()
				.toString());
		// Cancel closes the dialog and keeps both the screen and the alarm.
		dialog.findViewById(R.id.dialog_negative).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(set.isFinishing());
		assertNotNull(Alarms.getAlarm(app.getContentResolver(), alarm.id));

		set.getSupportedActionBar().getRightView().performClick();
		// Confirming deletes the alarm and its schedule and finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_positive).performClick();
		assertTrue(set.isFinishing());
		assertNull(Alarms.getAlarm(app.getContentResolver(), alarm.id));
		assertTrue(alarmManager.getScheduledAlarms().isEmpty());
		// Idles before counting so the list has taken in the deletion.
		idle();
		assertEquals(0, ((ListView) list.findViewById(R.id.clock_list)).getAdapter().getCount());
	}

	@Test
	public void starNameHeaderOpensTheStarList() {
		ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class).setup().get();
		assertEquals("小明", ((TextView) list.findViewById(R.id.star_name)).getText().toString());
		// Tapping the name header opens the star list and finishes this screen.
		list.findViewById(R.id.alarm_name_layout).performClick();
		assertEquals(StarAlarmListActivity.class.getName(), shadowOf(list)
				.getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	/**
	 * Inserts an enabled alarm for every day straight through Alarms, without the set-alarm
	 * screen, and returns it so tests can look it up by id.
	 */
	private Alarm addAlarm(int hour, int minutes) {
		Alarm alarm = new Alarm();
		alarm.enabled = true;
		alarm.hour = hour;
		alarm.minutes = minutes;
		for (int i = 0; i < 7; i++) {
			alarm.daysOfWeek.set(i, true);
		}
		Alarms.addAlarm(app, alarm);
		return alarm;
	}

	/**
	 * Reads the next intent started from from, fails unless it targets type, then builds and sets
	 * up that activity from the same intent.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends android.app.Activity> T startNext(android.app.Activity from,
			Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Idles, then measures and lays out at 480×800 so the ListView has made its row views;
	 * position is a child index, which equals the item position only while every row fits in the
	 * view.
	 */
	private static View row(ClockListActivity list, int position) {
		idle();
		ListView listView = (ListView) list.findViewById(R.id.clock_list);
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 800);
		return listView.getChildAt(position);
	}

	private static TextView timeOfRow(ClockListActivity list, int position) {
		return (TextView) row(list, position).findViewById(R.id.time);
	}

	private static void idle() {
		// Advances the main looper by 100 ms, running the tasks posted for that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
