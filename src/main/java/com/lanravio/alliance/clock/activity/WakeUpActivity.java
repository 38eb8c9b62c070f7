/*
 * Shows how long waking up took, given as seconds in an intent extra, as minutes and seconds, with
 * a button to share the star alarm name and one to close the screen.
 */
package com.lanravio.alliance.clock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;
import com.lanravio.alliance.clock.utils.ShareUtils;

public class WakeUpActivity extends BaseActivity {
	private static final String SECOND = "second";

	private TextView time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wake_up_success);
		time = (TextView) findViewById(R.id.time);
		// A missing extra defaults to 0, which is shown as "0分0秒".
		int second = getIntent().getIntExtra(SECOND, 0);
		// Splits the total seconds, for example 135 becomes 2 minutes (135 / 60) and 15 seconds
		// (135 % 60), shown as "2分15秒".
		int minutes = second / 60;
		int sec = second % 60;
		time.setText(minutes + "分" + sec + "秒");
		findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The star name is read from the persistent cache at click time, so the share uses
				// the currently chosen star.
				ShareUtils.clockShare(WakeUpActivity.this, FansClocksApplaction.getInstance()
						.getPersistentCache("alarm_star_name"));
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WakeUpActivity.this.finish();
			}
		});
	}

	/**
	 * The extra key must match SECOND read in onCreate.
	 */
	public static void launch(Context context, int second) {
		Intent intent = new Intent(context, WakeUpActivity.class);
		intent.putExtra(SECOND, second);
		context.startActivity(intent);
	}
}
