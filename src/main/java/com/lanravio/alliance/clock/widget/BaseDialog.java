/*
 * Dialog subclass that only forwards two of Dialog's constructors and adds no behavior, as a
 * common supertype for the app's dialogs.
 */
package com.lanravio.alliance.clock.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 应用对话框的基类
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	public BaseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
}
