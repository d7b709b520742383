// A stand-in of the JPush Android SDK, written from the app's calls. There is no push service here:
// nothing is ever delivered; the constants keep the SDK's values (the manifest's receiver names them).
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static boolean debug;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void init(Context context) {
		if (debug) {
			Log.d("JPush", "init: no push service, no messages will arrive");
		}
	}
}
