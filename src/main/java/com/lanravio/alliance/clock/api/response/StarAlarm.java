/*
 * Alarm tone entry parsed from list replies and stored with ORMLite. It holds a cover image, a
 * name, a sound path and a background image. Equality and hashing use only those four strings, so
 * the generated id never affects them.
 */
package com.lanravio.alliance.clock.api.response;

import com.j256.ormlite.field.DatabaseField;

public class StarAlarm {
	/**
	 * ORMLite fills this key on insert, and this class has no getter or setter for it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * 铃声图
	 */
	private String alarm_img;
	/**
	 * 铃声名称
	 */
	private String alarm_name;
	/**
	 * 铃声路径
	 */
	private String alarm_sound;
	/**
	 * 背景图
	 */
	private String bg_img;

	public String getAlarm_img() {
		return alarm_img;
	}

	public void setAlarm_img(String alarm_img) {
		this.alarm_img = alarm_img;
	}

	public String getAlarm_name() {
		return alarm_name;
	}

	public void setAlarm_name(String alarm_name) {
		this.alarm_name = alarm_name;
	}

	public String getAlarm_sound() {
		return alarm_sound;
	}

	public void setAlarm_sound(String alarm_sound) {
		this.alarm_sound = alarm_sound;
	}

	public String getBg_img() {
		return bg_img;
	}

	public void setBg_img(String bg_img) {
		this.bg_img = bg_img;
	}

	/**
	 * Combines the four strings in a fixed order with the multiplier 31, counting a null as 0.
	 * With all four null: 1 becomes 31, then 961, 29791, and finally 923521.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((alarm_img == null) ? 0 : alarm_img.hashCode());
		result = prime * result
				+ ((alarm_name == null) ? 0 : alarm_name.hashCode());
		result = prime * result
				+ ((alarm_sound == null) ? 0 : alarm_sound.hashCode());
		result = prime * result + ((bg_img == null) ? 0 : bg_img.hashCode());
		return result;
	}

	/**
	 * Compares the same four strings that hashCode uses, in the same order, so two entries with
	 * equal strings are equal even when their ids differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StarAlarm star_alarm = (StarAlarm) obj;
		if (alarm_img == null) {
			if (star_alarm.alarm_img != null)
				return false;
		} else if (!alarm_img.equals(star_alarm.alarm_img))
			return false;
		if (alarm_name == null) {
			if (star_alarm.alarm_name != null)
				return false;
		} else if (!alarm_name.equals(star_alarm.alarm_name))
			return false;
		if (alarm_sound == null) {
			if (star_alarm.alarm_sound != null)
				return false;
		} else if (!alarm_sound.equals(star_alarm.alarm_sound))
			return false;
		if (bg_img == null) {
			if (star_alarm.bg_img != null)
				return false;
		} else if (!bg_img.equals(star_alarm.bg_img))
			return false;
		return true;
	}

}
