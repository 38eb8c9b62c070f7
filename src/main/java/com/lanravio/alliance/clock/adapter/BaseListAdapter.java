/*
 * Thin layer over the framework ListAdapter that adds an inflater getter and item-list aliases;
 * setItemList delegates to setList, so subclass overrides of setList also run.
 */
package com.lanravio.alliance.clock.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

import org.lanravio.http.frame.adapter.ListAdapter;

public abstract class BaseListAdapter<T> extends ListAdapter<T> {
	public BaseListAdapter(Context context) {
		super(context);
	}

	protected LayoutInflater getInflater() {
		return (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<T> getItemList() {
		return getList();
	}

	public void setItemList(List<T> starList) {
		setList(starList);
	}
}
