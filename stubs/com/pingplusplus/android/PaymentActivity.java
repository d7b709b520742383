// A stand-in of the Ping++ payment SDK's PaymentActivity, written from the app's calls.
// Billing: it takes no payment and answers at once with pay_result "cancel" (unpaid).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	/** The pay_result it answers. Only test code changes it. */
	public static String result = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
