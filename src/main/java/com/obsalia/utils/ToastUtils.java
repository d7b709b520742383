/*
 * Both public entry points forward to show, which posts a short toast through a handler bound to
 * the main looper. They differ only in name, and the context is held until the post runs.
 */
package com.obsalia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息，可在任意线程调用（在主线程显示）
 */
public class ToastUtils {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void ToastSuccess(Context context, String msg) {
		show(context, msg);
	}

	public static void ToastFailed(Context context, String msg) {
		show(context, msg);
	}

	private static void show(final Context context, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
