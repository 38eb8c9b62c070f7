/*
 * Shows a one-time welcome guide as a swipeable pager of four full-screen images. Page changes
 * swap the dot indicator image and, through delayed handler messages, show the open button on the
 * last page and hide it again when the user swipes back. Tapping open starts
 * StarAlarmListActivity, records in the app cache that the first launch is done and closes the
 * guide. onDestroy detaches listeners and pending messages before nulling the views they use.
 */
package com.lanravio.alliance.clock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lanravio.alliance.clock.adapter.GuidePagerAdapter;
import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;

import java.util.ArrayList;
import java.util.List;

public class ClockGuidActivity extends Activity {

	/**
	 * One ImageView is built per entry, so the pager's page count equals this array's length.
	 */
	private int[] ids = { R.drawable.welcome_guid1, R.drawable.welcome_guid2,
			R.drawable.welcome_guid3, R.drawable.welcome_guid4 };

	private ViewPager pager;
	private Button open;
	private List<View> guides = new ArrayList<View>();
	private Button curDot;
	private int widthBtn;
	private ImageView line;
	private ImageView dotBg;
	private int widthLine;
	private ViewTreeObserver.OnPreDrawListener dotPreDrawListener;
	private ViewTreeObserver.OnPreDrawListener linePreDrawListener;
	/**
	 * Index of the previously selected page; onPageSelected compares against it before overwriting
	 * it.
	 */
	private int curPos = 0;
	private static final int TO_THE_END = 0;
	private static final int LEAVE_FROM_END = 1;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TO_THE_END) {
				open.setVisibility(View.VISIBLE);
			} else if (msg.what == LEAVE_FROM_END) {
				open.setVisibility(View.GONE);
				dotBg.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome_guid);

		for (int i = 0; i < ids.length; i++) {
			ImageView iv = new ImageView(ClockGuidActivity.this);
			iv.setImageResource(ids[i]);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			guides.add(iv);
		}

		curDot = (Button) findViewById(R.id.cur_dot);
		open = (Button) findViewById(R.id.open);
		line = (ImageView) findViewById(R.id.imag_line);
		dotBg = (ImageView) findViewById(R.id.dot_bg);

		open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClockGuidActivity.this,
						StarAlarmListActivity.class);
				startActivity(intent);
				// Clearing first_in_app after starting the next activity records that the guide
				// has been completed; finish then removes it from the back stack.
				FansClocksApplaction.getInstance().putBooleanCache("first_in_app", false);
				ClockGuidActivity.this.finish();

			}
		});

		curDot.getViewTreeObserver().addOnPreDrawListener(
				dotPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						widthBtn = curDot.getWidth();
						return true;
					}
				});

		line.getViewTreeObserver().addOnPreDrawListener(
				linePreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						widthLine = line.getWidth();
						return true;
					}
				});

		GuidePagerAdapter adapter = new GuidePagerAdapter(guides);

		pager = (ViewPager) findViewById(R.id.contentPager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// With four images, moving from page 2 to 3 posts TO_THE_END after 200 ms; moving
				// from 3 back to 2 finds curPos still 3 and posts LEAVE_FROM_END after 100 ms;
				// moves between earlier pages post nothing.
				if (position == ids.length - 1) {

					handler.sendEmptyMessageDelayed(TO_THE_END, 200);

				} else if (curPos == ids.length - 1) {

					handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
				}

				switch (position) {
				case 0:
					dotBg.setBackgroundResource(R.drawable.dot_bg1);
					break;
				case 1:
					dotBg.setBackgroundResource(R.drawable.dot_bg2);
					break;
				case 2:
					dotBg.setBackgroundResource(R.drawable.dot_bg3);
					break;
				case 3:
					// The last page hides the dot image; LEAVE_FROM_END shows it again when the
					// user swipes back.
					dotBg.setVisibility(View.GONE);
					break;
				}

				curPos = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

	}

	@Override
	protected void onDestroy() {
		if (guides != null && !guides.isEmpty()) {
			guides.clear();
			guides = null;
		}

		pager.removeAllViews();
		open.setOnClickListener(null);
		// Each pre-draw listener is detached before its view field is nulled, so no callback fires
		// against a null field.
		curDot.getViewTreeObserver().removeOnPreDrawListener(dotPreDrawListener);
		line.getViewTreeObserver().removeOnPreDrawListener(linePreDrawListener);
		curDot = null;
		open = null;
		line = null;
		// Delayed messages are removed before the handler is dropped.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		dotBg = null;
		super.onDestroy();
	}
	/**
	 * 启动欢迎指导Activity
	 * 
	 * @param context
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, ClockGuidActivity.class);
		context.startActivity(intent);
	}

}
