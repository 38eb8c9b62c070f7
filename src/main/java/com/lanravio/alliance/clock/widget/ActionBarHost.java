/*
 * Builds a vertical layout with an ActionBar at the top, whose height comes from R.dimen.h100, and
 * below it a FrameLayout that screens fill with their content. Touch interception and keyboard
 * size callbacks come from InterceptLinearLayout.
 */
package com.lanravio.alliance.clock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanravio.alliance.clock.main.R;

/**
 * titlebar和contentview的host
 */
public class ActionBarHost extends InterceptLinearLayout {

	private ActionBar mActionBar;
	private FrameLayout mContentView;
	private int height;

	public ActionBarHost(Context context) {
		super(context);
		init();
	}

	public ActionBarHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		setOrientation(LinearLayout.VERTICAL);

		ActionBar actionBar = new ActionBar(getContext());
		// The height is kept in a field so getActionBarHeight can return the same value that was
		// used in the bar's layout params.
		height = (int) getResources()
				.getDimension(R.dimen.h100);
		LinearLayout.LayoutParams actionBarlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		addView(actionBar, actionBarlayoutParams);
		mActionBar = actionBar;

		// Added after the fixed-height bar, this MATCH_PARENT frame fills the rest of the vertical
		// space.
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		FrameLayout contentView = new FrameLayout(getContext());
		addView(contentView, layoutParams);

		mContentView = contentView;
	}

	public ActionBar getActionBar() {
		return mActionBar;
	}

	public FrameLayout getContentView() {
		return mContentView;
	}

	public int getActionBarHeight() {
		return height;
	}
}
