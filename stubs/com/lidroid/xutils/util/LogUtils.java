// A stand-in of xUtils 2's LogUtils, written from the app's calls.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void d(String content) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		Log.d(caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1), content);
	}
}
