/*
 * Lists the stored alarms under the currently chosen star name and keeps the list fresh by
 * observing the alarm content URI. Tapping an alarm opens SetAlarmActivity for that alarm's id,
 * and the add button opens it for a new alarm. Tapping the name row switches to
 * StarAlarmListActivity and closes this screen.
 */
package com.lanravio.alliance.clock.activity;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.alliance.clock.adapter.ClockListAdapter;
import com.lanravio.alliance.clock.main.Alarm;
import com.lanravio.alliance.clock.main.Alarms;
import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;

import java.util.List;

@NavigationConfig("闹钟列表")
public class ClockListActivity extends ActionBarActivity {

	private ListView clockListView;
	private Button addClock;
	private ClockListAdapter clockListAdapter;
	private TextView starName;
	private LinearLayout alarmNameLayout;
	/**
	 * Its Handler is built while the activity is constructed on the main thread, so onChange runs
	 * there and may update the adapter directly; it reloads the whole list on every change.
	 */
	ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			clockListAdapter.setList(Alarms.getAlarms());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_list);

		alarmNameLayout = (LinearLayout) findViewById(R.id.alarm_name_layout);
		addClock = (Button) findViewById(R.id.add_clock_btn);
		starName = (TextView) findViewById(R.id.star_name);
		// The cached name is turned into text by string concatenation; onStart repeats this so a
		// name changed while the screen was hidden shows up.
		starName.setText(""
				+ FansClocksApplaction.getInstance().getPersistentCache(
						"alarm_star_name"));
		clockListView = (ListView) findViewById(R.id.clock_list);

		List<Alarm> alarms = Alarms.getAlarms();
		clockListAdapter = new ClockListAdapter(ClockListActivity.this);

		// Adding the alarm list
		clockListAdapter.setList(alarms);
		clockListView.setAdapter(clockListAdapter);

		/**
		 * set the item onclick
		 */
		clockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SetAlarmActivity
						.launch(ClockListActivity.this,
								((Alarm) parent.getAdapter()
										.getItem(position)).id);

			}
		});

		// The add button uses the activity itself as its listener, handled in onClick below.
		addClock.setOnClickListener(this);

		alarmNameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StarAlarmListActivity.launch(ClockListActivity.this);
				finish();
				
			}
			
		});
		// The true flag also reports changes to URIs beneath the alarms URI.
		getContentResolver().registerContentObserver(
				Alarm.Columns.CONTENT_URI, true, contentObserver);
	}

	@Override
	protected void onStart() {
		super.onStart();

		starName.setText(""
				+ FansClocksApplaction.getInstance().getPersistentCache(
						"alarm_star_name"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == addClock.getId()) {
			SetAlarmActivity.launch(this);
		} 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the resolver from holding and calling this destroyed activity.
		getContentResolver().unregisterContentObserver(contentObserver);
	}

}
