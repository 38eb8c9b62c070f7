/*
 * Exercises the star alarm screen through five features. The title pair names the next enabled
 * alarm's day and time, or shows a promotion when there is none. The others are the round star
 * picture fetched from StubServer, the share chooser, the middle action item, and the set-alarm
 * button. The middle item either launches an installed package or checks for an update and
 * installs it. setUp pins the default time zone so local time is 15:30, and alarms are written
 * through Alarms so the open screen sees each change.
 */
package com.lanravio.alliance.clock.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.alliance.clock.main.Alarm;
import com.lanravio.alliance.clock.main.Alarms;
import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;
import com.lanravio.stub.StubServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 偶像闹钟界面: 下一个闹钟、偶像图片、分享、打开或下载Fans部落、设置闹钟
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StarAlarmActivityTest {

	private static final String FILES = "http://www.alarmhub.example:22580/files/";
	/**
	 * Saved before setUp changes the default zone, so tearDown can restore it for later tests.
	 */
	private final TimeZone savedZone = TimeZone.getDefault();
	private FansClocksApplaction app;
	/** 今天是星期几, 0为星期日 */
	private int today;

	/** 时区换成本地时间正好是15:30的, 这样"现在"在下午, 并与13:00、17:00的闹钟隔得够远 */
	@Before
	public void setUp() {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Minutes to add to UTC so the local clock reads 15:30. At 09:10 UTC, 930 - 550 = 380
		// gives "GMT+06:20"; at 20:00 UTC, 930 - 1200 = -270 gives "GMT-04:30".
		int offset = 15 * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
				offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
		app = FansClocksApplaction.getInstance();
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting SUNDAY yields 0..6,
		// matching the daysOfWeek indices. It is read after the zone change, so it is the local
		// day.
		today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Every test starts with a star name cached, which both the subtitle and the share text
		// include.
		app.persistentlyCache("alarm_star_name", "小星");
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(savedZone);
	}

	/** day: 只在这一天(0为星期日), -1为每天 */
	private Alarm alarm(int hour, int day) {
		Alarm alarm = new Alarm();
		alarm.enabled = true;
		alarm.hour = hour;
		// Sets all seven day bits: each one is true for -1, otherwise only the given index is
		// true.
		for (int i = 0; i < 7; i++) {
			alarm.daysOfWeek.set(i, day == -1 || day == i);
		}
		// The launched screen observes alarms persisted through Alarms; the returned object keeps
		// its id for later updates.
		Alarms.addAlarm(app, alarm);
		return alarm;
	}

	private StarAlarmActivity launch() {
		return Robolectric.buildActivity(StarAlarmActivity.class).setup().get();
	}

	private static String text(StarAlarmActivity activity, int id) {
		// Idles first, so any update posted after an alarm change reaches the view before its text
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void await(BooleanSupplier done) {
		// A 20 s wall-clock deadline; each pass runs pending main-looper work, then sleeps so
		// background threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void titleSaysWhenNextAlarmRingsAndNamesStar() {
		alarm(17, -1);
		// At 15:30 the 13:00 alarm has already passed today and the daily 17:00 comes sooner, so
		// the title names today at 17:00.
		alarm(13, today);
		StarAlarmActivity activity = launch();
		assertEquals("今天  17:00", text(activity, R.id.title));
		assertEquals("小星 叫你起床", text(activity, R.id.sub_title));
	}

	@Test
	public void promotionWithoutAlarmsAndFollowsChanges() {
		StarAlarmActivity activity = launch();
		assertEquals("Fans部落，爱偶像就要耍的粉丝社区", text(activity, R.id.title));
		assertEquals("支持偶像，免费领周边，点击下载吧~", text(activity, R.id.sub_title));

		// 下午时已过的13:00是明天的(按12小时制比较会说成今天)
		Alarm daily = alarm(13, -1);
		assertEquals("明天  13:00", text(activity, R.id.title));
		Alarms.enableAlarm(app, daily.id, false);
		assertEquals("Fans部落，爱偶像就要耍的粉丝社区", text(activity, R.id.title));
	}

	@Test
	public void dayCountAcrossWeekBoundary() {
		// The modulo wraps past Saturday: if today is Friday (5), the alarm falls on Sunday (0).
		Alarm alarm = alarm(17, (today + 2) % 7);
		StarAlarmActivity activity = launch();
		assertEquals("后天  17:00", text(activity, R.id.title));
		// 昨天那个星期几: 要绕过周末到下周
		alarm.daysOfWeek.set(today + 2, false);
		alarm.daysOfWeek.set(today + 6, true);
		// setAlarm saves the edited alarm, and the already open screen's title follows without a
		// relaunch.
		Alarms.setAlarm(app, alarm);
		assertEquals("6天后  17:00", text(activity, R.id.title));
		// 只在今天、时间已过: 下周的今天
		alarm.hour = 13;
		alarm.daysOfWeek.set(today + 6, false);
		alarm.daysOfWeek.set(today, true);
		Alarms.setAlarm(app, alarm);
		// Hour 13 on today only has already passed at 15:30, so the next ring is a full week
		// ahead.
		assertEquals("7天后  13:00", text(activity, R.id.title));
	}

	@Test
	public void starPictureLoadsRoundAndFillsBackground() {
		StubServer.start();
		// The cached star_uri tells the screen which picture to fetch.
		app.persistentlyCache("star_uri", FILES + "images/bg01.png");
		StarAlarmActivity activity = launch();
		ImageView bg = (ImageView) activity.findViewById(R.id.alarm_bg);
		// The picture arrives asynchronously, so the test polls until the background drawable is
		// set.
		await(() -> bg.getDrawable() != null);
		Bitmap round = ((BitmapDrawable) bg.getDrawable()).getBitmap();
		// The very same bitmap object backs both the background and the small picture.
		assertSame(round, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.alarm_pic))
				.getDrawable()).getBitmap());
		int size = round.getWidth();
		assertEquals(size, round.getHeight());
		// 圆外透明, 圆内不透明
		assertEquals(0, round.getPixel(0, 0) >>> 24);
		assertEquals(0, round.getPixel(size - 1, size - 1) >>> 24);
		assertEquals(0xff, round.getPixel(size / 2, size / 2) >>> 24);
		assertEquals(0xff, round.getPixel(size / 2, 1) >>> 24);
	}

	@Test
	public void shareOpensChooserNamingStar() {
		StarAlarmActivity activity = launch();
		activity.findViewById(R.id.action_bar_right).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("小星"));
	}

	@Test
	public void middleItemOpensInstalledApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.lanravio.alliance";
		// Registering the package with the shadow package manager sends the middle item down the
		// launch branch, so no update dialog appears.
		shadowOf(app.getPackageManager()).installPackage(info);
		StarAlarmActivity activity = launch();
		activity.findViewById(R.id.action_bar_mid).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.lanravio.alliance", intent.getComponent().getPackageName());
		assertEquals("com.lanravio.alliance.activity.SplashActivity", intent.getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void middleItemDownloadsAndInstallsUpdateOnce() throws Exception {
		StubServer.start();
		StarAlarmActivity activity = launch();
		activity.findViewById(R.id.action_bar_mid).performClick();
		// The update check goes over the network, so the test polls until the dialog shows.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.fond_newversion), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peek leaves the intent queued so that the following get can read it.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the install intent points at must match, byte for byte, the package file that
		// StubServer serves.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/package/fansclock-1.1.0.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
		// Once installation starts the update flag is cleared, and with the flag cleared the
		// second click below sends no request.
		assertFalse(app.isUpdateFlag());

		// 结束后再点不再请求
		ShadowAlertDialog.reset();
		activity.findViewById(R.id.action_bar_mid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedUpdateRequestKeepsFlagForRetry() {
		StubServer.stop();
		StarAlarmActivity activity = launch();
		View middle = activity.findViewById(R.id.action_bar_mid);
		middle.performClick();
		// 连不上: 请求失败(本机拒绝连接, 立即失败), 没有弹框, 标记仍在, 可以重试
		long end = System.currentTimeMillis() + 2000;
		await(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(app.isUpdateFlag());
		// Because the flag survived the failure, clicking again with the server up must reach the
		// dialog.
		StubServer.start();
		middle.performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void setAlarmButtonOpensAlarmList() {
		StarAlarmActivity activity = launch();
		activity.findViewById(R.id.set_alarm_clock_btn).performClick();
		assertEquals(ClockListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
