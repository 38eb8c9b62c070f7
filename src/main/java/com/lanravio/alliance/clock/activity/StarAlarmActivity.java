/*
 * Shows the alarm returned by Alarms.calculateNextAlert as a day prefix and time, with the chosen
 * star's name, or promotional text when there is none. The star picture is loaded rounded, and the
 * loaded bitmap is also set as the background image. A ContentObserver on the alarm content URI
 * re-runs refreshUIByNextAlarm whenever alarm data changes. It is registered in onCreate and
 * unregistered in onDestroy, so the pairing must be kept. The right action bar item shares the
 * star name. The title item opens the companion app if it is installed, or else runs the update
 * check.
 */
package com.lanravio.alliance.clock.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.alliance.clock.main.Alarm;
import com.lanravio.alliance.clock.main.Alarms;
import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;
import com.lanravio.alliance.clock.utils.PackageUtil;
import com.lanravio.alliance.clock.utils.ShareUtils;
import com.lanravio.alliance.clock.utils.Updater;
import com.lanravio.alliance.clock.widget.ActionBar;
import com.lanravio.alliance.clock.widget.RemoteImageView;
import com.lanravio.alliance.clock.widget.RoundImageProcessor;

import java.util.Calendar;

public class StarAlarmActivity extends ActionBarActivity {

	private TextView title;
	private TextView subTitle;
	private Button setAlarmBtn;
	private ImageView alarmBg;
	private RemoteImageView alarmPic;

	private String alarmName;
	private static final int UPGRADETAG = 2010;
	private static final int DELAY_TO_POP_UPDATE = 1000;

	/**
	 * The Handler is created when the activity is constructed, on the main thread, so onChange
	 * runs there and may update the views directly.
	 */
	ContentObserver contentObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			refreshUIByNextAlarm();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star_alarm);

		setRightActionItem(R.drawable.post_detail_share);
		setMiddleActionItem(R.drawable.down_fansbl);

		title = (TextView) findViewById(R.id.title);
		subTitle = (TextView) findViewById(R.id.sub_title);
		setAlarmBtn = (Button) findViewById(R.id.set_alarm_clock_btn);
		alarmBg = (ImageView) findViewById(R.id.alarm_bg);
		alarmPic = (RemoteImageView) findViewById(R.id.alarm_pic);
		alarmName = FansClocksApplaction.getInstance().getPersistentCache(
				"alarm_star_name");
		String alarmImgUrl = FansClocksApplaction.getInstance().getPersistentCache(
				"star_uri");
		alarmPic.setPostProcessor(new RoundImageProcessor());
		// The rounded picture and the background both come from the same loaded bitmap, so the
		// background changes whenever a new URI finishes loading.
		alarmPic.setImageLoadedListener(new RemoteImageView.ImageLoadedListener() {

			@Override
			public void onImageLoaded(Bitmap bm) {
				alarmBg.setImageBitmap(bm);
			}
		});
		alarmPic.setImageUri(alarmImgUrl);
		setAlarmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StarAlarmActivity.this, ClockListActivity.class);
				startActivity(intent);
			}
		});
		// Passing true also reports changes to URIs below CONTENT_URI, such as a single alarm's
		// row.
		getContentResolver().registerContentObserver(Alarm.Columns.CONTENT_URI, true,
				contentObserver);
		refreshUIByNextAlarm();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Only alarmName and the picture are refreshed here; the subtitle keeps the old name until
		// refreshUIByNextAlarm runs again through the observer.
		alarmName = FansClocksApplaction.getInstance().getPersistentCache(
				"alarm_star_name");
		String alarmImgUrl = FansClocksApplaction.getInstance().getPersistentCache(
				"star_uri");
		alarmPic.setImageUri(alarmImgUrl);
	}

	@Override
	protected void onActionBarItemClick(View v, int action) {
		super.onActionBarItemClick(v, action);
		// The right item is share and the middle item the other app, as set in onCreate.
		if (action == ActionBar.RIGHT_ITEM) {
			ShareUtils.clockShare(this, alarmName);
		}

		if (action == ActionBar.TITLE_ITEM) {
			// The PackageUtil helpers take the companion app's package name and the class name of
			// its launch activity.
			boolean fansblexist = PackageUtil.checkApkExist(this, "com.lanravio.alliance");
			if (fansblexist) {
				PackageUtil.startApp("com.lanravio.alliance", "com.lanravio.alliance.activity.SplashActivity", this);
			} else {
				judgeUpdate();
			}
		}
	}

	/**
	 * 根据下一个闹钟刷新界面内容，包括时间、偶像名等相关内容
	 */
	private void refreshUIByNextAlarm() {
		Alarm alarm = Alarms.calculateNextAlert(this);
		Calendar calendar = Calendar.getInstance();
		if (alarm != null) {
			// 计算是否今天已经提醒过
			int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			int currentMinutes = calendar.get(Calendar.MINUTE);
			// True when the alarm time is not later than now (both 24-hour), e.g. alarm 07:30 at
			// 07:30 counts as already passed.
			boolean isTodayAlerted = alarm.hour > currentHour
					|| (alarm.hour == currentHour && alarm.minutes > currentMinutes) ? false
					: true;
			// If the alarm has already passed today, counting starts from tomorrow and 1 is added
			// so dayCount stays an offset from today. For example, at 08:00 an alarm at 07:00 with
			// tomorrow as its next day gives 0 + 1 = 1, which is shown as "明天".
			int dayCount = 0;
			if (isTodayAlerted) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				dayCount = alarm.daysOfWeek.getNextAlarm(calendar) + 1;
			} else {
				dayCount = alarm.daysOfWeek.getNextAlarm(calendar);
			}
			String dayPrefix;
			// Offsets 0, 1 and 2 get fixed words. Larger values are shown as a count, for example
			// 4 becomes "4天后 ".
			if (dayCount == 0) {
				dayPrefix = "今天 ";
			} else if (dayCount == 1) {
				dayPrefix = "明天 ";
			} else if (dayCount == 2) {
				dayPrefix = "后天 ";
			} else {
				dayPrefix = dayCount + "天后 ";
			}
			title.setText(dayPrefix + " " + alarm.getFormartedTime());
			subTitle.setText(alarmName + " 叫你起床");
		} else {
			title.setText("Fans部落，爱偶像就要耍的粉丝社区");
			subTitle.setText("支持偶像，免费领周边，点击下载吧~");
		}
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, StarAlarmActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Does nothing unless the application's update flag is set. A finished update clears the flag,
	 * so later title clicks skip the check, while an error leaves it set so the next click tries
	 * again.
	 */
	private void judgeUpdate() {
		boolean update = FansClocksApplaction.getInstance().isUpdateFlag();
		if (update) {
			String userId = "10000";
			Updater updater = new Updater(this);
			updater.update(false, new Updater.CallBack() {
				@Override
				public void updateFinsh() {
					FansClocksApplaction.getInstance().setUpdateFlag(false);
				}

				@Override
				public void updateError() {
				}

			}, userId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(contentObserver);
	}

}
