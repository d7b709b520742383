// A stand-in of the UnionPay payment plug-in SDK, written from the app's calls.
// Billing: the plug-in is never installed, so no payment can be made.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

	public static boolean checkInstalled(Context context) {
		return false;
	}

	public static boolean installUPPayPlugin(Context context) {
		return false;
	}

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		return -1; // the SDK's PLUGIN_NOT_FOUND
	}
}
