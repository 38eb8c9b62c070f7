/*
 * Common base for the app's activities. On creation it hides the title bar, applies a translucent
 * theme, locks portrait orientation and caches the screen metrics in the shared Session the first
 * time any activity starts. Whenever content is set, a NavigationConfig annotation on the concrete
 * class, if present, supplies the title. It also forwards resume and pause to MobclickAgent
 * analytics and offers small helpers for logging, network checks and screen size.
 */
package com.lanravio.alliance.clock.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;
import com.lanravio.alliance.clock.main.Session;
import com.lanravio.alliance.clock.utils.Logger;
import com.lanravio.alliance.clock.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity implements View.OnClickListener  {


	private FansClocksApplaction applicationContext;
	private Session session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i("onCreate:"+this.getClass().getSimpleName());
		// The feature request must come before any setContentView, which subclasses call only
		// after this super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		applicationContext = FansClocksApplaction.getInstance();
		session = applicationContext.getSession();
		
		// Metrics are read once and kept in the session; getScreenWidth and getScreenHeight read
		// that cached copy.
		if (null == session.getDisplayMetrics()) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			session.setDisplayMetrics(displayMetrics);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		initNavigation();
	}


	private void initNavigation() {
		NavigationConfig config = getClass().getAnnotation(NavigationConfig.class);
		if(config == null)
			return;
		if(config.resId() != -1) {
			setTitle(config.resId());
		}  else {
			if(config.value() != null) {
				this.setTitle(config.value());
			}
		}
	}
	public final boolean isNetworkAvailable() {
		return NetworkUtil.isNetworkAvailable(this);
	}

	public final Session getSession() {
		return session;
	}

	@Override
	public void onClick(View v) {
	}

	public int getScreenWidth() {
		return session.getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return session.getDisplayMetrics().heightPixels;
	}
	
	public void logI(Object msg) {
		Logger.i(getClass(), String.valueOf(msg));
	}
	
	public void logE(Object msg) {
		Logger.e(getClass(), String.valueOf(msg));
	}
	
	protected void back() {
		onBackPressed();
	}
	
	public int getContentViewHeight() {
		View content = getWindow().findViewById(R.id.gd_action_bar_content_view);
		return content.getHeight();
	}
	
	
}
