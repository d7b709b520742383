/*
 * Shows an "upload succeeded" page. The title back button and the hardware back key both set
 * AppGlobal's tab id before finishing: the title button sets it to the home icon id, the back key
 * to 0. The OK button starts the main activity without finishing this one.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalia.application.AppGlobal;

public class UpResult1Activity extends Activity {
	private TextView btnOk;
	private AppGlobal appGlobal;
	private EditText etCardNo;
	private EditText etPwdNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_result1);
		TextView mTxtTitle = (TextView) findViewById(R.id.txtTitle);
		mTxtTitle.setText("上传成功");
		appGlobal = (AppGlobal) getApplicationContext();
		etCardNo = (EditText) findViewById(R.id.etCardNo);
		etPwdNo = (EditText) findViewById(R.id.etPwdNo);
		findViewById(R.id.btnTitleBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Sets the tab id to the home image's view id so the screen shown next can select
				// that tab.
				appGlobal.setTabId(R.id.imgHome);
				finish();
			}
		});
		Button btnOk=(Button) findViewById(R.id.btnOk);
		  btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getApplicationContext(),
				MainActivity.class));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is acted on: repeated key events from holding the button are
		// ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			appGlobal.setTabId(0);
			this.finish();
		}
		return false;
	}
}
