/*
 * Holds one static ProgressDialog shared by all callers. show replaces it and close drops it, so
 * whichever caller closes last ends the dialog for everyone.
 */
package com.obsalia.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 共用的进度对话框，同一时间只显示一个
 */
public class DialogUtils {

	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context, String msg) {
		closeProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/** 没有对话框或已关闭时什么也不做 */
	public static void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// 所属窗口已销毁
			}
		}
		// Cleared even when dismiss failed or the dialog was already hidden, so a dialog whose
		// window is gone is not kept.
		progressDialog = null;
	}
}
