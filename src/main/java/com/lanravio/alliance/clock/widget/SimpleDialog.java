/*
 * Builds and shows centered alert dialogs: two-button confirm dialogs from a custom layout, a
 * one-button tip dialog, and a standard list picker. Each button or item click is forwarded to a
 * listener held in a field that is set through the matching setter, so one instance shares each
 * listener across every dialog it builds. The two-button dialogs call their listener without a
 * null check, so it must be registered before the user taps.
 */
package com.lanravio.alliance.clock.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanravio.alliance.clock.main.R;

//提供三个接口：1.列表选择 2.左右选择 3.提示
public class SimpleDialog {
	/**
	 * Shared by both two-button dialogs; a later setter call replaces it for dialogs already
	 * shown.
	 */
	private DialogLeftRightClickListner callBack;
	/**
	 * May stay null; only the tip dialog reads it, and it checks for null.
	 */
	private DialogTipsListener          tipsCallBack;
	/**
	 * Receives the tapped row index from CustListDialog.
	 */
	private DialogListTipsListener      listCallBack;
	private int						    listPosition = 0;

	public SimpleDialog() {
	}

	/**
	 * Returns a dialog that is already visible; the caller may keep it to dismiss it later.
	 */
	public AlertDialog CustDailgLeftAndRight(Context mContext, String title, String content) {
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		// The dialog is shown before its window content is replaced, since AlertDialog installs
		// its own layout when first shown and would cover a view set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.width = LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.dialogleftandright);
		TextView Title = (TextView) window.findViewById(R.id.dialog_title);// 标题
		TextView Content = (TextView) window.findViewById(R.id.dialog_content);// 消息内容
		// Only this variant fixes the message to two lines; CustDailgModifyBtn lets it size to the
		// text.
		Content.setLines(2);
		Title.setText(title);
		Content.setText(content);
		TextView negative = (TextView) window.findViewById(R.id.dialog_negative);
		negative.setOnClickListener(new View.OnClickListener() {//取消
					@Override
					public void onClick(View v) {
						// The listener runs before dismiss, so it still sees the dialog on screen.
						callBack.onNegativeButtonClicked();
						dlg.dismiss();
					}
				});
		TextView positive = (TextView) window.findViewById(R.id.dialog_positive);
		positive.setOnClickListener(new View.OnClickListener() {//确定
					@Override
					public void onClick(View v) {
						callBack.onPositiveButtonClicked();
						dlg.dismiss();
					}
				});

		return dlg;

	}

	public AlertDialog CustDailgModifyBtn(Context mContext, String title,
			String content, String negativeStr, String positiveStr) {
		// The context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity) mContext;
		if (activity.isFinishing()) {
			// A finishing Activity gets no dialog, so callers must handle a null return.
			return null;
		}
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.width = LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.dialogleftandright);
		TextView Title = (TextView) window.findViewById(R.id.dialog_title);// 标题
		TextView Content = (TextView) window.findViewById(R.id.dialog_content);// 消息内容
		Title.setText(title);
		Content.setText(content);
		TextView negative = (TextView) window.findViewById(R.id.dialog_negative);
		// These labels replace whatever text the shared layout gives the buttons.
		negative.setText(negativeStr);
		negative.setOnClickListener(new View.OnClickListener() {//取消
					@Override
					public void onClick(View v) {
						callBack.onNegativeButtonClicked();
						dlg.dismiss();
					}
				});
		TextView positive = (TextView) window.findViewById(R.id.dialog_positive);
		positive.setText(positiveStr);
		positive.setOnClickListener(new View.OnClickListener() {//确定
					@Override
					public void onClick(View v) {
						callBack.onPositiveButtonClicked();
						dlg.dismiss();
					}
				});

		return dlg;

	}

	//列表选择
	public void CustListDialog(Context mContext, String title,
			final String[] contents) {
		// Uses the builder's built-in list instead of a custom layout, so tapping a row also
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setItems(contents, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the zero-based index into contents, e.g. tapping the third row passes
				// 2.
				listCallBack.listOnItem(which);
			}
		});
		// No dialog is returned, so the caller cannot dismiss it from code.
		builder.show();
	}

	//提示
	public AlertDialog DailogTips(Context mContext, String title, String content) {
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.width = LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Uses a separate layout that has only the positive button.
		window.setContentView(R.layout.dialogle_tips);
		TextView Title = (TextView) window.findViewById(R.id.dialog_title);// 标题
		TextView Content = (TextView) window.findViewById(R.id.dialog_content);// 消息内容
		Title.setText(title);
		Content.setText(content);
		TextView ok = (TextView) window.findViewById(R.id.dialog_positive);
		ok.setOnClickListener(new View.OnClickListener() {//确定
					@Override
					public void onClick(View v) {
						if (tipsCallBack!=null) {
							tipsCallBack.onPositiveButtonClicked();	
						}
						
						// Dismisses whether or not a listener was set.
						dlg.dismiss();
					}
				});
		return dlg;

	}

	/**
	 * Only stores the listener; set it before the user can tap a button.
	 */
	public void SetDialogLeftRightOnClick(DialogLeftRightClickListner callBack) {
		this.callBack = callBack;
	}

	public void setDialogTipsOnClick(DialogTipsListener callBack) {
		this.tipsCallBack = callBack;
	}
	
	public void setDialogListTipsOnClick(DialogListTipsListener callBack) {
		this.listCallBack = callBack;
	}

	public interface DialogListTipsListener {
		void listOnItem(int position);
	}
	
	public interface DialogLeftRightClickListner {
		void onNegativeButtonClicked();
		void onPositiveButtonClicked();
	}
	public interface DialogTipsListener {
		void onPositiveButtonClicked();		
	}
}
