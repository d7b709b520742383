/*
 * Shows the first-run layout and waits for its start button.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * 首次运行的介绍页面，点“开始使用”后返回 RESULT_OK
 */
public class FirstRunActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_run);
		findViewById(R.id.first_run_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button sets RESULT_OK. Leaving with back keeps the default
				// RESULT_CANCELED, so a caller using startActivityForResult can tell the two
				// apart.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
