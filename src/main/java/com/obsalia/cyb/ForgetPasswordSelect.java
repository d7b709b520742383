/*
 * Shows a two-button menu for changing a password. One button opens ForgetPasswordActivity and the
 * other opens ForgetPasswordTixian. Neither handler finishes this screen, so Back from either
 * target returns here.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

//修改密码的二级选择框
public class ForgetPasswordSelect extends Activity {
	Button changepass_login, changepass_tixian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpasswordselect);

		((TextView) findViewById(R.id.title_text)).setText("修改密码");
		// The back button in the included title bar only closes this screen.
		findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		changepass_login = (Button) findViewById(R.id.changepass_login);
		changepass_tixian = (Button) findViewById(R.id.changepass_tixian);
		changepass_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu stays on the back stack under the started screen.
				startActivity(new Intent(ForgetPasswordSelect.this,ForgetPasswordActivity.class));
			}
		});
		changepass_tixian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ForgetPasswordSelect.this,ForgetPasswordTixian.class));
			}
		});
	}
}
