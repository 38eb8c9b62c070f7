/*
 * Dialog that uses the LoadingDialog style with the loading layout as its content, set up entirely
 * in the constructor.
 */
package com.lanravio.alliance.clock.widget;

import android.app.Dialog;
import android.content.Context;

import com.lanravio.alliance.clock.main.R;

/**
 * 请求进行中显示的加载对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		setContentView(R.layout.loading);
	}

}
