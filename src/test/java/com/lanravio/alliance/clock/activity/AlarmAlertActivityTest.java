/*
 * End-to-end Robolectric test of one repeating alarm: it writes a ringtone file, adds the alarm,
 * fires whatever the shadow AlarmManager scheduled, and follows the started activities from the
 * ring screen through dismissal to the wake-up screen's share and back buttons. Shadow MediaPlayer
 * hooks make only that file playable, with a 3-second length, and record every player the app
 * creates. Timing is checked by advancing the main looper, and the elapsed span has to come back
 * on the wake-up screen.
 */
package com.lanravio.alliance.clock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.lanravio.alliance.clock.main.Alarm;
import com.lanravio.alliance.clock.main.Alarms;
import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * 排定的闹钟到点: 响铃界面放偶像的铃声, 关闭后起床界面显示用时, 可分享、返回
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmAlertActivityTest {

	@Test
	public void scheduledAlarmRingsAndDismissOpensWakeUp() throws Exception {
		FansClocksApplaction app = FansClocksApplaction.getInstance();
		// The star name and the alarm label are both 小明, so the star_name assertion below does not
		// tell which of the two the screen reads.
		app.persistentlyCache("alarm_star_name", "小明");
		File sound = new File(app.getFilesDir(), "xiaoming.mp3");
		FileOutputStream out = new FileOutputStream(sound);
		// The file holds 1024 zero bytes; the playback length comes from the media-info provider,
		// not from the file.
		out.write(new byte[1024]);
		out.close();
		// 设备的部分: 这个文件可播放, 长3秒
		ShadowMediaPlayer.setMediaInfoProvider(source -> source
				.equals(DataSource.toDataSource(sound.getPath())) ? new ShadowMediaPlayer.MediaInfo(
				3000, 0) : null);
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every player the app creates, so the test can check below that playing again
		// produces new players.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		Alarm alarm = new Alarm();
		alarm.enabled = true;
		alarm.hour = 6;
		alarm.minutes = 30;
		// A single weekday makes the alarm repeating, and a repeating alarm must stay enabled
		// after it fires.
		alarm.daysOfWeek.set(1, true);
		alarm.label = "小明";
		alarm.alert = Uri.fromFile(sound);
		Alarms.addAlarm(app, alarm);

		ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app
				.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.peekNextScheduledAlarm();
		// Fires the scheduled alarm without moving the clock, then idles the main looper so the
		// work it triggers, including the activity start, runs.
		alarmManager.fireAlarm(scheduled);
		shadowOf(Looper.getMainLooper()).idle();

		// 重复的闹钟响后仍开着, 并排定了它的下一次
		assertTrue(Alarms.getAlarm(app.getContentResolver(), alarm.id).enabled);
		// The next scheduled alarm must carry this alarm's id, which shows the repeat was
		// scheduled again.
		assertEquals(alarm.id, shadowOf(alarmManager.peekNextScheduledAlarm().operation)
				.getSavedIntent().getIntExtra(Alarms.ALARM_ID, -1));
		Intent alertIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmAlertActivity.class.getName(), alertIntent.getComponent()
				.getClassName());
		AlarmAlertActivity alert = Robolectric.buildActivity(AlarmAlertActivity.class,
				alertIntent).setup().get();
		assertEquals("小明", ((TextView) alert.findViewById(R.id.star_name)).getText()
				.toString());
		// Exactly one player right after the screen opens, playing the alarm's file.
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertEquals(DataSource.toDataSource(sound.getPath()), shadowOf(players.get(0))
				.getDataSource());

		// 铃声放完一遍后接着放, 直到关闭
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(135));
		// Takes the newest player, which must be the one still playing after many 3-second runs.
		MediaPlayer playing = players.get(players.size() - 1);
		assertTrue(players.size() > 1);
		assertTrue(playing.isPlaying());
		alert.findViewById(R.id.dismiss).performClick();
		// Dismissing must release the player into the END state, not just pause it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
		assertTrue(alert.isFinishing());

		// The wake-up intent is read from the alert activity, which starts it as it finishes.
		Intent wakeIntent = shadowOf(alert).getNextStartedActivity();
		WakeUpActivity wakeUp = Robolectric.buildActivity(WakeUpActivity.class, wakeIntent)
				.setup().get();
		assertEquals("2分15秒", ((TextView) wakeUp.findViewById(R.id.time)).getText()
				.toString());

		wakeUp.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(wakeUp).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("小明"));
		// Sharing opens a chooser while the wake-up screen stays open.
		assertFalse(wakeUp.isFinishing());

		wakeUp.findViewById(R.id.back_btn).performClick();
		assertTrue(wakeUp.isFinishing());
	}
}
