/*
 * Shows the ringing screen for the alarm whose id comes in the launching intent, loops its sound,
 * and on dismiss passes the elapsed whole seconds to WakeUpActivity. stopSound is shared by the
 * dismiss click and onDestroy, and it nulls the player so the second call does nothing.
 */
package com.lanravio.alliance.clock.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.lanravio.alliance.clock.main.Alarm;
import com.lanravio.alliance.clock.main.Alarms;
import com.lanravio.alliance.clock.main.R;
import com.lanravio.alliance.clock.media.SoundPlayer;

/**
 * 闹钟响铃界面: 播放偶像的铃声直到关闭, 关闭后打开起床界面, 显示从响铃到关闭用了多久
 */
public class AlarmAlertActivity extends BaseActivity {

	private SoundPlayer soundPlayer;
	private long ringTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_alert);
		// Recorded before the lookup, so the time counts from when the screen opened;
		// elapsedRealtime does not move when the wall clock is changed.
		ringTime = SystemClock.elapsedRealtime();

		Alarm alarm = Alarms.getAlarm(getContentResolver(),
				getIntent().getIntExtra(Alarms.ALARM_ID, -1));
		if (alarm == null) {
			// Finishing here leaves soundPlayer null, so the later onDestroy call to stopSound
			// does nothing.
			finish();
			return;
		}
		((TextView) findViewById(R.id.star_name)).setText(alarm.label);
		findViewById(R.id.dismiss).setOnClickListener(this);

		if (alarm.alert != null) {
			soundPlayer = new SoundPlayer(alarm.alert.getPath());
			// 放完一遍再从头放, 直到关闭
			soundPlayer.setOnPlayEndListener(new SoundPlayer.OnPlayEndListener() {
				@Override
				public void onPlayEnd() {
					soundPlayer.play();
				}
			});
			soundPlayer.play();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.dismiss) {
			stopSound();
			// Integer division truncates, so 61.9 seconds of ringing reports 61.
			int seconds = (int) ((SystemClock.elapsedRealtime() - ringTime) / 1000);
			WakeUpActivity.launch(this, seconds);
			finish();
		}
	}

	private void stopSound() {
		if (soundPlayer != null) {
			soundPlayer.release();
			soundPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopSound();
	}
}
