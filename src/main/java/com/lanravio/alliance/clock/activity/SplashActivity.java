/*
 * Shows a splash layout for two seconds, then opens one of three screens based on persisted
 * values: the guide when the first-in flag is set, the alarm list when no star name or no
 * non-empty alarm file is stored, and otherwise the star alarm screen. onCreate schedules one
 * delayed message. The handler launches the matching activity, and each launch method finishes the
 * splash. The isExist flag, set in onDestroy, makes the handler drop a message that arrives after
 * the activity has been destroyed.
 */
package com.lanravio.alliance.clock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;

import java.io.File;

public class SplashActivity extends Activity {
	private static final long SPLASH_DELAY_MILLIS = 2000L;
	private static final int GO_ALARM_LIST = 1001;
	private static final int GO_START_ALARM = 1002;
	private static final int GO_GUID = 1003;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// If the splash was closed during the two-second delay, the message is ignored so no
			// screen opens behind the user.
			if (!isExist) {
				switch (msg.what) {
				case GO_ALARM_LIST:

					launchAlarmListActivity();
					break;

				case GO_START_ALARM:
					launchSetAlarmActivity();
					break;

				case GO_GUID:
					launchGuidActivity();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}

	};
	/**
	 * Written in onDestroy and read in handleMessage, both on the main thread.
	 */
	private boolean isExist = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		isExist = false;
		init();
	}

	private void init() {
		String starName = FansClocksApplaction.getInstance().getPersistentCache(
				"alarm_star_name");
		String path = FansClocksApplaction.getInstance().getPersistentCache(
				"alarm_path");
		boolean isFirstIn = FansClocksApplaction.getInstance().getBooleanCache(
				"first_in_app");
		if (isFirstIn) {
			mHandler.sendEmptyMessageDelayed(GO_GUID, SPLASH_DELAY_MILLIS);
		} else if (TextUtils.isEmpty(starName) || TextUtils.isEmpty(path)|| new File(path).length() <= 0) {
			mHandler.sendEmptyMessageDelayed(GO_ALARM_LIST, SPLASH_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_START_ALARM, SPLASH_DELAY_MILLIS);
		}
	}

	private void launchSetAlarmActivity() {
		StarAlarmActivity.launch(this);
		finish();
	}

	private void launchAlarmListActivity() {
		StarAlarmListActivity.launch(this);
		finish();
	}
	protected void launchGuidActivity() {
		ClockGuidActivity.launch(this);
		finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		isExist = true;
	}

}
