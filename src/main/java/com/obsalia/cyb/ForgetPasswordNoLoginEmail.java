/*
 * Lets a user who is not logged in request a password-recovery email. Tapping the send button
 * calls init, which shows a progress dialog and POSTs the typed address as the form field
 * safe_email. The reply is parsed as JSON with string fields code and message. Code "0" shows a
 * toast, opens LoginActivity and finishes this screen, and any other code toasts the server's
 * message. A JSON parse failure or a Volley network error closes the dialog and toasts a generic
 * retry message.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obsalia.application.AppGlobal;
import com.obsalia.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//找回登陆密码 邮箱
public class ForgetPasswordNoLoginEmail extends Activity {
	EditText email;
	Button sendlink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpasswordnologinemail);
		((TextView) findViewById(R.id.title_text)).setText("忘记密码");
		findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		email = (EditText) findViewById(R.id.email);
		sendlink = (Button) findViewById(R.id.sendpasslink);
		sendlink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				init();

			}
		});

	}

	private void init() {
		// The dialog stays up until one of the response branches closes it, and every branch
		// below, including the catch and the error listener, calls closeProgressDialog.
		DialogUtils.showProgressDialog(this, "正在处理 请稍后");

		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Method.POST,
				"https://api.backend.example/api/user/emailrecovered",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TAG", "response ->=================================== "
										+ response);
						try {

							JSONObject jsonObject = new JSONObject(response);
							// getString throws JSONException when a key is absent, so a success
							// reply that lacks message still ends in the catch branch and shows
							// the generic retry toast.
							String newcode = jsonObject.getString("code");
							String newMessage = jsonObject.getString("message");
							if (newcode.equals("0")) {
								DialogUtils.closeProgressDialog();

								Toast.makeText(ForgetPasswordNoLoginEmail.this,"请登录邮箱进行密码修改",Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(ForgetPasswordNoLoginEmail.this,LoginActivity.class );
								startActivity(intent);
								// finish after startActivity drops this screen, so Back from the
								// login screen does not return to the email form.
								finish();


							} else {
								DialogUtils.closeProgressDialog();

								Toast.makeText(ForgetPasswordNoLoginEmail.this,
										newMessage, Toast.LENGTH_SHORT).show();

							}

						} catch (JSONException e) {
							DialogUtils.closeProgressDialog();

							Toast.makeText(ForgetPasswordNoLoginEmail.this,
									"获取数据失败 请重试", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtils.closeProgressDialog();

						Log.e("TAG", error.getMessage(), error);
						Toast.makeText(ForgetPasswordNoLoginEmail.this,
								"获取数据失败 请重试", Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// Volley calls getParams when it builds the request body, so the address is read
				// at dispatch time, and an empty field is sent as an empty string.
				map.put("safe_email", email.getText().toString());
				return map;
			}

		};
		// Turning off the cache keeps a repeated request from being answered with a stored earlier
		// reply.
		stringRequest.setShouldCache(false);

		requestQueue.add(stringRequest);

	}

}
