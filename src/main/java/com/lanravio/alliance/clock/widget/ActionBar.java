/*
 * Inflates a title bar layout into this LinearLayout with three tappable zones and reports taps to
 * one listener as LEFT_ITEM, TITLE_ITEM or RIGHT_ITEM. The left zone holds an icon and optional
 * text, the middle zone a title text or an image, and the right zone an icon or text plus a
 * reminder dot. Every constructor runs init, which finds the child views once after inflation; the
 * setters rely on those fields being filled. In the middle and right zones, setting one
 * alternative hides the other.
 */
package com.lanravio.alliance.clock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.alliance.clock.main.R;

/**
 * 顶部的TitleBar，适用于所有视图的TitleBar
 */
public class ActionBar extends LinearLayout implements View.OnClickListener{
	final static public int LEFT_ITEM = -1;
	final static public int RIGHT_ITEM = 0;
	final static public int TITLE_ITEM = 1;
	public interface OnActionBarListener {
		/***
		 * 
		 * @param item : LEFT_ITEM
		 *            ,RIGHT_ITEM,TITLE_ITEM. Never change the value of LEFT_ITEM,
		 *            RIGHT_ITEM,TITLE_ITEM
		 */
		void onActionBarItemClicked(int item);
	}
	
	/**
	 * Only one listener is kept, and a new one replaces the old. While it is null, taps on the bar
	 * are ignored.
	 */
	private OnActionBarListener onActionBarListener;
	@SuppressLint("NewApi")
	public ActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ActionBar(Context context) {
		super(context);
		init();
	}
	private LinearLayout mLeftView;
	private ImageView mLeftIcon;
	private TextView mLeftText;
	private FrameLayout mRightView;
	private TextView mRightText;
	private ImageView mRightIcon;
	private ImageView mRightDot;
	private TextView mTitleView;
	private ImageView mMiddleView;
	private FrameLayout mMiddle;
	
	public void init(){
		// Passing this as the root attaches the inflated views as children, so the findViewById
		// calls below must come after the inflate to find them.
		LayoutInflater.from(getContext()).inflate(R.layout.title_bar_normal, this);
		mTitleView = (TextView) findViewById(R.id.action_bar_title);
		mLeftText  = (TextView)findViewById(R.id.action_left_text);
		mLeftView = (LinearLayout) findViewById(R.id.action_bar_left);
		mLeftIcon = (ImageView)findViewById(R.id.action_left_img);
		
		mRightView = (FrameLayout) findViewById(R.id.action_bar_right);
		mRightText = (TextView)  findViewById(R.id.action_right_txt);
		mRightIcon = (ImageView) findViewById(R.id.action_right_img);
		mRightDot = (ImageView)findViewById(R.id.dot_remind);
		
		mMiddle = (FrameLayout)findViewById(R.id.action_bar_mid);
		mMiddleView = (ImageView)findViewById(R.id.action_bar_image);

		// Click listeners go on the three container views, not on the icons or texts inside, so
		// onClick only ever sees these three ids. For the middle zone the listener is on the
		// FrameLayout mMiddle, while getMiddleView returns the image inside it.
		mLeftView.setOnClickListener(this);
		mMiddle.setOnClickListener(this);
		mRightView.setOnClickListener(this);
	}
	
	public void setOnActionBarListener(OnActionBarListener onActionBarListener) {
		this.onActionBarListener = onActionBarListener;
	}
	
	/**
	 * 设置title,带图片
	 * @param text
	 * @param leftDrawable
	 */
	public void setTitle(CharSequence text, Drawable leftDrawable) {
		// Unlike setTitle(CharSequence), this overload does not change visibility, so after
		// setMiddleDrawable the title stays hidden.
		if(mTitleView!=null) {
			mTitleView.setText(text);
			if (leftDrawable != null) {
				// A compound drawable draws only within its bounds, so the bounds are first set to
				// its minimum size. A null drawable clears any earlier left drawable.
				leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
						leftDrawable.getMinimumHeight());
			}

			mTitleView.setCompoundDrawables(leftDrawable, null, null, null);
		}
	}
	/**
	 * 设置中间view的图片
	 * @param res
	 */
	public void setMiddleDrawable(int res){
	    // Swaps the title text for the image; setTitle(CharSequence) swaps them back.
	    mTitleView.setVisibility(View.GONE);
		mMiddleView.setVisibility(View.VISIBLE);
		mMiddleView.setImageResource(res);
	}
	/**
	 * 设置title，无图片
	 * @param text
	 */
	public void setTitle(CharSequence text) {
	    mTitleView.setVisibility(View.VISIBLE);
	    mMiddleView.setVisibility(View.GONE);
		mTitleView.setText(text);
	}
	/**
	 * 设置左边的图片
	 * @param res
	 */
	public void setLeftDrawable(int res) {
		mLeftIcon.setImageResource(res);
	}
	
	/**
	 * 设置右边的图片
	 * @param res
	 */
	public void setRightDrawable(int res){
		mRightIcon.setVisibility(View.VISIBLE);
		mRightText.setVisibility(View.GONE);
		mRightIcon.setImageResource(res);
	}

	/**
	 * Expects a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE, which
	 * is passed straight to the dot.
	 */
	public void setRightActionDotVisible(int visible) {
		mRightDot.setVisibility(visible);
	}
	
	public ImageView getLeftImage() {
		return this.mLeftIcon;
	}

	public ImageView getRightImage() {
		return this.mRightIcon;
	}

	/**
	 * 设置左边的textView的总值
	 * @param res
	 */
	public void setLeftText(int res){
		// Shows the left text beside the icon; the icon keeps its current visibility.
		mLeftText.setVisibility(View.VISIBLE);
		mLeftText.setText(res);
	}
	
	/**
	 * 设置RightText总值
	 * @param res
	 */
	public void setRightText(int res){
		// The right icon and right text exclude each other: both setRightText overloads hide the
		// icon and setRightDrawable hides the text.
		mRightIcon.setVisibility(View.GONE);
		mRightText.setVisibility(View.VISIBLE);
		mRightText.setText(res);
	}

	/**
	 * 设置RightText总值
	 * @param res
	 */
	public void setRightText(String res){
		mRightIcon.setVisibility(View.GONE);
		mRightText.setVisibility(View.VISIBLE);
		mRightText.setText(res);
	}

	@Override
	public void onClick(View v) {
		// Taps are dropped when no listener is set, and ids other than the three containers send
		// nothing.
		if (onActionBarListener != null) {
			if(v.getId() == R.id.action_bar_left) {
				onActionBarListener
						.onActionBarItemClicked(ActionBar.LEFT_ITEM);
			} else if(v.getId() == R.id.action_bar_right) {
				onActionBarListener.onActionBarItemClicked(ActionBar.RIGHT_ITEM);
			} else if(v.getId() == R.id.action_bar_mid) {
				onActionBarListener
						.onActionBarItemClicked(ActionBar.TITLE_ITEM);
			}
		}

	}
	/**
	 * 获得左面的部分
	 * @return
	 */
	public View getLeftView() {
		return mLeftView;
	}
	/**
	 * 获得右面的部分
	 * @return
	 */
	public View getRightView() {
		return mRightView;
	}
	
	/**
	 * 获得中间的部分
	 * @return
	 */
	public View getMiddleView() {
		return mMiddleView;
	}

}
