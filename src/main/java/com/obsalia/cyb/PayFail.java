/*
 * Shows the payment-failure screen with two choices: one starts MainActivity, the other finishes
 * this activity to return to the screen that opened it. Pause and resume are reported to the
 * analytics agent.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

public class PayFail extends Activity {

	
	Button enter;
	Button again;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payfail);
		enter=(Button) findViewById(R.id.payfail_enter);
		again=(Button) findViewById(R.id.payfail_again);
	    enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This activity is not finished here, so it stays on the back stack beneath
				// MainActivity.
				Intent intent=new Intent(PayFail.this,MainActivity.class);
				startActivity(intent);
				}
		});
		   
	    again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
	 
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the call in onResume so the analytics agent gets a matching pause and resume
		// for this screen.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
