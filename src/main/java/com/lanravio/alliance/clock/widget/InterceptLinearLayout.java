/*
 * A LinearLayout that lets an outside listener decide whether touch events are taken from its
 * children. After each size change it also reports whether the height shrank by more than
 * SOFTKEYPAD_MIN_HEIGHT, which it treats as the soft keyboard opening. Each listener has one slot.
 * Without an intercept listener LinearLayout's default interception applies, and without a size
 * listener size changes are not reported.
 */
package com.lanravio.alliance.clock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 提供touch事件的拦截
 */

public class InterceptLinearLayout extends LinearLayout {

	/**
	 * Measured in pixels. A drop in height larger than this reports the keyboard as shown, and any
	 * smaller change reports it as hidden.
	 */
	private static final int SOFTKEYPAD_MIN_HEIGHT = 50;
	private Handler mHandler = new Handler();

	public InterceptLinearLayout(Context context) {
		super(context);
	}

	public InterceptLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public InterceptLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// The listener's answer replaces the default. Returning true sends the rest of the gesture
		// to this layout's onTouchEvent instead of its children.
		if (onInterceptTouchListener != null) {
			return onInterceptTouchListener.onInterceptTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	public interface OnInterceptTouchListener {
		public boolean onInterceptTouchEvent(MotionEvent ev);
	}

	public OnInterceptTouchListener getOnInterceptTouchListener() {
		return onInterceptTouchListener;
	}

	public void setOnInterceptTouchListener(
			OnInterceptTouchListener onInterceptTouchListener) {
		this.onInterceptTouchListener = onInterceptTouchListener;
	}

	private OnInterceptTouchListener onInterceptTouchListener;

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		System.err.println("on size chagned");
		// Posting to the Handler delays the listener until after the current layout pass. For
		// example, a height change from 1200 to 700 gives oldh - h = 500 > 50, so shown; 700 back
		// to 1200 gives -500, so hidden. The first sizing, with oldh 0, also reports hidden.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (layoutSizeChangeListener != null) {
					if (oldh - h > SOFTKEYPAD_MIN_HEIGHT) { //表示软键盘弹出  
						layoutSizeChangeListener.onSizeChanged(true);
			        } else { //表示软键盘隐藏  
			        	layoutSizeChangeListener.onSizeChanged(false);
			        }
				}
			}
		});
	}

	public interface LayoutSizeChangeListener {
		public void onSizeChanged(boolean isKeyBoardShown);
	}
	
	private LayoutSizeChangeListener layoutSizeChangeListener;

	public final LayoutSizeChangeListener getLayoutSizeChangeListener() {
		return layoutSizeChangeListener;
	}

	public final void setLayoutSizeChangeListener(
			LayoutSizeChangeListener layoutSizeChangeListener) {
		this.layoutSizeChangeListener = layoutSizeChangeListener;
	}
}
