/*
 * Edits one alarm, or creates one when no alarm_id extra arrives, using hour and minute pickers
 * and a checkbox per weekday. onCreate loads the alarm into mOriginalAlarm and copies its fields
 * into the widgets; the save button copies them back into that same object, adds or updates it
 * through Alarms, shows a confirmation toast and finishes. An existing alarm also gets a delete
 * item in the action bar, which asks for confirmation before deleting.
 */
package com.lanravio.alliance.clock.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.lanravio.alliance.clock.main.Alarm;
import com.lanravio.alliance.clock.main.Alarms;
import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;
import com.lanravio.alliance.clock.utils.ToastMaster;
import com.lanravio.alliance.clock.widget.ActionBar;
import com.lanravio.alliance.clock.widget.SimpleDialog;

import ics.datepicker.NumberPicker;

import java.io.File;

@NavigationConfig("闹钟设置")
public class SetAlarmActivity extends ActionBarActivity {

	private CheckBox monday;
	private CheckBox tuesday;
	private CheckBox wednesday;
	private CheckBox thursday;
	private CheckBox friday;
	private CheckBox saturday;
	private CheckBox sunday;
	private NumberPicker hour;
	private NumberPicker minutes;
	private Button setAlarmBtn;
	private long time;
	private CheckBox[] checkedDays;
	
	private int mId;
	private Alarm mOriginalAlarm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_alarm);

		hour = (NumberPicker) findViewById(R.id.hour);
		minutes = (NumberPicker) findViewById(R.id.minutes);
		monday = (CheckBox) findViewById(R.id.monday);
		tuesday = (CheckBox) findViewById(R.id.tuesday);
		wednesday = (CheckBox) findViewById(R.id.wednesday);
		thursday = (CheckBox) findViewById(R.id.thursday);
		friday = (CheckBox) findViewById(R.id.friday);
		saturday = (CheckBox) findViewById(R.id.saturday);
		sunday = (CheckBox) findViewById(R.id.sunday);
		setAlarmBtn = (Button) findViewById(R.id.set_alarm_clock_btn);
		
		// Array position i pairs with day index i of the alarm's daysOfWeek in both directions,
		// starting with sunday at 0 and monday at 1.
		checkedDays = new CheckBox[]{
				sunday, monday, tuesday, wednesday, thursday, friday, saturday, sunday
		};
		

		setAlarmBtn.setOnClickListener(this);

		hour.setSelectorWheelItemCount(5);
		minutes.setSelectorWheelItemCount(5);

		// Ranges are 0 to 23 and 0 to 59; the 12:00 starting values are overwritten by
		// refreshUIByAlarm below.
		hour.setMaxValue(23);
		hour.setMinValue(0);
		hour.setValue(12);

		minutes.setMaxValue(59);
		minutes.setMinValue(0);
		minutes.setValue(0);
		
		Alarm alarm;
		mId = getIntent().getIntExtra("alarm_id", -1);
		// An absent extra gives the -1 default, so the no-id launch overload always reaches this
		// branch; a new alarm starts with all seven days on.
		if (mId == -1) {
			alarm = new Alarm();
			for (int i = 0; i < 7; i++) {
				alarm.daysOfWeek.set(i, true);
			}
		} else {
			alarm = Alarms.getAlarm(getContentResolver(), mId);
			// An id with no stored alarm closes the screen at once instead of editing nothing.
			if (alarm == null) {
				finish();
				return;
			}
			setRightActionItem(R.drawable.btn_delete);
		}
		mOriginalAlarm = alarm;
		refreshUIByAlarm(mOriginalAlarm);
		
	}
	
	@Override
	protected void onActionBarItemClick(View view, int where) {
		// The superclass still handles the left item as back.
		super.onActionBarItemClick(view, where);
		// The right action item is delete
		if (where == ActionBar.RIGHT_ITEM) {
			SimpleDialog dialog = new SimpleDialog();
			dialog.CustDailgLeftAndRight(this, getString(R.string.delete_alarm), getString(R.string.delete_alarm_confirm));
			dialog.SetDialogLeftRightOnClick(new SimpleDialog.DialogLeftRightClickListner() {
				
				@Override
				public void onPositiveButtonClicked() {
					Alarms.deleteAlarm(SetAlarmActivity.this, mOriginalAlarm.id);
					SetAlarmActivity.this.finish();
				}
				
				@Override
				public void onNegativeButtonClicked() {
					
				}
			});
		}
	}

	private void refreshUIByAlarm(Alarm alarm) {
		boolean[] seted = alarm.daysOfWeek.getBooleanArray();
		// Bounding by the shorter array keeps either index from running past its end; with seven
		// stored days, the loop covers positions 0 through 6.
		int len =Math.min(seted.length, checkedDays.length);
		for (int i = 0; i < len; i++) {
			checkedDays[i].setChecked(seted[i]);
		}
		
		hour.setValue(alarm.hour);
		minutes.setValue(alarm.minutes);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Works on the loaded object itself, so the id it got in onCreate decides below whether it
		// is added or updated.
		Alarm alarm = mOriginalAlarm;
		for (int i = 0; i < checkedDays.length; i++) {
			alarm.daysOfWeek.set(i, checkedDays[i].isChecked());
		}
		alarm.enabled = true;
		alarm.hour = hour.getValue();
		alarm.minutes = minutes.getValue();
		alarm.label = FansClocksApplaction.getInstance().getPersistentCache(
				"alarm_star_name");

		// The alert sound is the file whose path is saved under alarm_path in the persistent
		// cache.
		alarm.alert = Uri.fromFile(new File(FansClocksApplaction.getInstance()
				.getPersistentCache("alarm_path")));
		if (alarm.id == -1) {
			time = Alarms.addAlarm(SetAlarmActivity.this, alarm);
			mId = alarm.id;
		} else {
			time = Alarms.setAlarm(SetAlarmActivity.this, alarm);
		}
		
		ToastMaster.popAlarmSetToast(SetAlarmActivity.this, alarm.hour, alarm.minutes, alarm.daysOfWeek);
		
		SetAlarmActivity.this.finish();

	}

	/**
	 * 启动闹钟设置Activity
	 * 
	 * @param context
	 */
	public static void launch(Context context, int alarmId) {
		Intent intent = new Intent(context, SetAlarmActivity.class);
		intent.putExtra("alarm_id", alarmId);
		context.startActivity(intent);
	}

	public static void launch(Context context) {
		// Sets no alarm_id, which onCreate reads as a request for a new alarm.
		Intent intent = new Intent(context, SetAlarmActivity.class);
		context.startActivity(intent);
	}

}
