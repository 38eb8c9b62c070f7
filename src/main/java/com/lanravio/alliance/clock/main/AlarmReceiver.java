/*
 * Handles the scheduled alarm broadcast: it reads the alarm id extra, reschedules the next alarm,
 * and opens the ringing screen in a new task because a receiver has no task of its own.
 */
package com.lanravio.alliance.clock.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravio.alliance.clock.activity.AlarmAlertActivity;

/**
 * 排定的闹钟到点: 打开响铃界面, 并排定下一个闹钟(不重复的闹钟响过即关闭)
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra(Alarms.ALARM_ID, -1);
		Alarm alarm = Alarms.getAlarm(context.getContentResolver(), id);
		if (alarm == null) {
			// 闹钟已被删除, 只重新排定
			Alarms.setNextAlert(context);
			return;
		}
		if (alarm.daysOfWeek.isRepeatSet()) {
			Alarms.setNextAlert(context);
		} else {
			// enableAlarm also calls setNextAlert, so both branches reschedule; a one-shot alarm
			// is switched off first so it is not picked again.
			Alarms.enableAlarm(context, id, false);
		}

		Intent alert = new Intent(context, AlarmAlertActivity.class);
		alert.putExtra(Alarms.ALARM_ID, id);
		alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alert);
	}
}
