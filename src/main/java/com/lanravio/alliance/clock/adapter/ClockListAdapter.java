/*
 * Shows the user's clock alarms as rows with a time and an enable checkbox. Toggling the checkbox
 * writes the new state through Alarms.enableAlarm, mirrors it into the row's Alarm and redraws.
 * Tapping a row opens SetAlarmActivity for that alarm's id. Row views are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.lanravio.alliance.clock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanravio.alliance.clock.activity.SetAlarmActivity;
import com.lanravio.alliance.clock.main.Alarm;
import com.lanravio.alliance.clock.main.Alarms;
import com.lanravio.alliance.clock.main.R;

public class ClockListAdapter extends BaseListAdapter<Alarm> {

	private Handler handler = new Handler();

	public ClockListAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_clock_list, null);
		}
		ViewHolder viewHolder = getFromView(convertView);
		// mList is the base list, and position must be within it.
		viewHolder.render(mList.get(position));
		return convertView;
	}

	private class ViewHolder {
		CheckBox checkStateBtn;
		TextView time;
		View contentView;

		public ViewHolder(View convertView) {
			checkStateBtn = (CheckBox) convertView
					.findViewById(R.id.clock_checked_state);
			time = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(this);
			this.contentView = convertView;
		}

		public void render(final Alarm alarm) {
			// The previous row's listener is detached first, so setting the checked state of a
			// recycled row does not fire it with this alarm's value.
			checkStateBtn.setOnCheckedChangeListener(null);
			checkStateBtn.setChecked(alarm.enabled);
			// Enabled alarms show their time in pink, disabled ones in gray.
			if (alarm.enabled) {
				time.setTextColor(mContext.getResources().getColor(
						R.color.text_pink));
			} else {
				time.setTextColor(mContext.getResources().getColor(
						R.color.gray_807d7e));
			}
			time.setText(alarm.getFormartedTime());
			checkStateBtn
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								final boolean isCheck) {
							// Persisted first, then copied into the in-memory alarm so that the
							// redraw shows the new color without reloading the list.
							Alarms.enableAlarm(mContext, alarm.id, isCheck);

							alarm.enabled = isCheck;
							notifyDataSetChanged();
						}
					});

			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SetAlarmActivity.launch(mContext, alarm.id);
				}
			});
		}
	}

	/**
	 * Reuses the tagged holder of a recycled row, or creates one that tags itself.
	 */
	public ViewHolder getFromView(View view) {
		Object tag = view.getTag();
		if (tag instanceof ViewHolder) {
			return (ViewHolder) tag;
		} else {
			return new ViewHolder(view);
		}
	}
}
