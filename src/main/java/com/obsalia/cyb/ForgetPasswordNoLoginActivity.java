/*
 * Forgot-password menu that opens either the phone-based or the email-based reset screen; it
 * starts them with startActivity and stays open beneath them.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 忘记密码页面 主要选择手机修改密码或者 邮箱修改密码
 *
 */
public class ForgetPasswordNoLoginActivity extends Activity{
		
	
	Button reset_phone, reset_email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpasswordnologin);
		
		TextView title = (TextView)this.findViewById(R.id.title_text);
		title.setText("忘记密码");
		findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				finish();
			}
		});

		reset_phone = (Button)this.findViewById(R.id.reset_phone);
		reset_email = (Button)this.findViewById(R.id.reset_email);
		
		// Neither button finishes this activity, so back returns here from either reset screen.
		reset_phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ForgetPasswordNoLoginActivity.this,ForgetPasswordNoLoginPhone.class);
				startActivity(intent);
			}
		});
		  reset_email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ForgetPasswordNoLoginActivity.this,ForgetPasswordNoLoginEmail.class));
			}
		});
		  
	}
	
	
}
