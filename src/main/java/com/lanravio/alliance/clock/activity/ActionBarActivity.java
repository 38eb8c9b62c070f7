/*
 * Wraps each activity's layout in an ActionBarHost that holds a custom action bar above a content
 * frame. Every setContentView overload builds the host once through ensureLayout, replaces
 * whatever is in the host's frame with the new content, then installs the host itself as the
 * window content. Titles set on the activity are mirrored into the action bar. Taps on the bar's
 * left, right or title item are routed to onActionBarItemClick, where the left item goes back by
 * default, and subclasses add bar items through the protected setters.
 */
package com.lanravio.alliance.clock.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lanravio.alliance.clock.main.R;
import com.lanravio.alliance.clock.widget.ActionBar;
import com.lanravio.alliance.clock.widget.ActionBarHost;
import com.lanravio.alliance.clock.widget.InterceptLinearLayout;

@SuppressLint("Override")
public class ActionBarActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,
		InterceptLinearLayout.OnInterceptTouchListener {
	
	/**
	 * Created lazily by ensureLayout and kept for the activity's life; every accessor below
	 * dereferences it, so they need onCreate to have run first.
	 */
	private ActionBarHost mActionBarHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ensureLayout();
	}

	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	public void setTitle(CharSequence pTitle) {
		super.setTitle(pTitle);
		// Passing the title to the custom bar as well as the framework keeps both in step; the
		// resource overload below also ends here through getString.
		getSupportedActionBar().setTitle(pTitle);
	}

	@Override
	public void setTitle(int pTitle) {
		super.setTitle(pTitle);
		setTitle(getString(pTitle));
	}

	public ActionBar getSupportedActionBar() {
		return mActionBarHost.getActionBar();
	}

	public FrameLayout getContentView() {
		return mActionBarHost.getContentView();
	}

	public void setRightActionBarDotVisible(int visible) {
		getSupportedActionBar().setRightActionDotVisible(visible);
	}

	@Override
	public void setContentView(int id) {
		ensureLayout();
		final FrameLayout contentView = getContentView();
		// Clearing first means a second setContentView replaces the earlier layout instead of
		// stacking on top of it.
		contentView.removeAllViews();
		LayoutInflater.from(this).inflate(id, contentView);
		// Installing the host triggers onContentChanged, whose navigation setup may call setTitle;
		// that works because ensureLayout has already built the host and its bar.
		super.setContentView(mActionBarHost);
	}

	private void ensureLayout() {
		if(mActionBarHost == null) {
			mActionBarHost = new ActionBarHost(this);
			mActionBarHost.getActionBar().setOnActionBarListener(mActionBarListener);
			mActionBarHost.getActionBar().setLeftDrawable(R.drawable.appback);
			mActionBarHost.setOnInterceptTouchListener(this);
			mActionBarHost.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		ensureLayout();
		final FrameLayout contentView = getContentView();
		contentView.removeAllViews();
		contentView.addView(view, params);
		// Installs the host, as the int overload does.
		super.setContentView(mActionBarHost);
	}
	
	@Override
	public void setContentView(View view) {
		ensureLayout();
		final FrameLayout contentView = getContentView();
		contentView.removeAllViews();
		contentView.addView(view);
		super.setContentView(mActionBarHost);
	}
	
	/**
	 * Maps the bar's item constant to the matching view, so handlers receive both the tapped view
	 * and where it sits.
	 */
	private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {
		
		@Override
		public void onActionBarItemClicked(int where) {
			// Other values are ignored.
			if (where == ActionBar.LEFT_ITEM) {
				onActionBarItemClick(getSupportedActionBar().getLeftView(), where);
				
			} else if (where == ActionBar.RIGHT_ITEM) {
				onActionBarItemClick(getSupportedActionBar().getRightView(), where);
				
			} else if (where == ActionBar.TITLE_ITEM) {
				onActionBarItemClick(getSupportedActionBar().getMiddleView(), where);
				
			}
		}
	}; 
	
	
	protected void onActionBarItemClick(View view, int where) {
		if (where == ActionBar.LEFT_ITEM) {
			back();
		}
	}
	
	protected void setLeftActionItem(int resId) {
		getSupportedActionBar().setLeftDrawable(resId);
	}
	
	protected void setMiddleActionItem(int resId) {
		getSupportedActionBar().setMiddleDrawable(resId);
	}
	
	protected void setRightActionItem(int resId) {
		getSupportedActionBar().setRightDrawable(resId);
		// Each right-item setter enables the view, so the item responds to taps once it has an
		// icon or text.
		getSupportedActionBar().getRightView().setEnabled(true);
	}
	
	protected void setRightActionText(int resId) {
		getSupportedActionBar().setRightText(resId);
		getSupportedActionBar().getRightView().setEnabled(true);
	}
	
	protected void setRightActionText(String string) {
		getSupportedActionBar().setRightText(string);
		getSupportedActionBar().getRightView().setEnabled(true);
	}

	@Override
	public void onGlobalLayout() {
		// Removes itself on the first layout pass, so it runs once per host.
		mActionBarHost.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		
	}
	
	public int getActionBarHeight() {
		return mActionBarHost.getActionBarHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false never claims a touch, so events reach the content views.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mActionBarHost != null) {
			// Dropping the listener stops the host from referring to the destroyed activity.
			mActionBarHost.setOnInterceptTouchListener(null);
		}
	}
}
