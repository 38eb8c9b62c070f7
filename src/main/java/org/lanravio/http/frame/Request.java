/*
 * Volley request that closes an attached progress dialog when the request ends; the caller assigns
 * progressDialog, and finish calls super first, so Volley's own cleanup has run before the dialog
 * is touched.
 */
package org.lanravio.http.frame;

import android.app.Dialog;

import com.android.volley.ResponseListener;

/**
 * 带加载对话框的请求: 请求结束(成功、失败或取消)时关闭对话框
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

    public Dialog progressDialog;

    public Request(int method, String url, ResponseListener<T> listener) {
        super(method, url, listener);
    }

    @Override
    protected void finish() {
        super.finish();
        // A null or hidden dialog is skipped, so requests without a dialog finish normally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
