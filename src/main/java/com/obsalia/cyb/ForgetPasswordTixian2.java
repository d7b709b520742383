/*
 * Lets a signed-in user set a new withdrawal password. The button handler first requires the two
 * entries to match and to be at least six characters long, and only then calls newpass. newpass
 * sends a POST with the saved login token and an MD5 hash of the confirmation entry. The token is
 * read from the "loginok" preferences in onCreate and read again by getParams when the request is
 * built. A progress dialog opens before the request and is closed on each outcome: success, a
 * server error code, a parse failure or a network error.
 */
package com.obsalia.cyb;

import android.content.Context;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obsalia.application.AppGlobal;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.Util;
import com.obsalia.view.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering and confirming the new withdrawal password.
 */
public class ForgetPasswordTixian2 extends Activity {
	Button resetpasswordenter;
	String token;
	EditText enternewpassword, enternewpasswordsure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpasswordtixian2);

		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("找回提现密码");

		findViewById(R.id.btn_back_include).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// An empty string is used when no login is stored, and it is sent to the server unchanged.
		token = getSharedPreferences("loginok", Context.MODE_PRIVATE).getString("logintoken", "");
		enternewpassword = (EditText) findViewById(R.id.enternewpassword);
		enternewpasswordsure = (EditText) findViewById(R.id.enternewpasswordsure);
		resetpasswordenter = (Button) findViewById(R.id.resetpasswordenter);
		resetpasswordenter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The match check runs before the length check, so "123" against "124" reports a
				// mismatch and not a short password.
				if (!(enternewpassword.getText().toString()
						.equals(enternewpasswordsure.getText().toString()))) {
					Toast.makeText(ForgetPasswordTixian2.this, "两次密码输入必须一致", Toast.LENGTH_SHORT)
							.show();
				} else if (enternewpassword.getText().toString().length() < 6) {
					Toast.makeText(ForgetPasswordTixian2.this, "密码必须是6位数字",
							Toast.LENGTH_SHORT).show();
				} else
					newpass();
			}
		});

	}

	private void newpass() {
		DialogUtils.showProgressDialog(ForgetPasswordTixian2.this, "正在处理 请稍后");
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		String jiekouurl = "https://api.fuelservice.example/api/user/resetdrawpwd";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				jiekouurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TAG", "response ->=================================== "
								+ response);

						try {
							JSONObject jsonObject = new JSONObject(
									response);
							String newcode = jsonObject.getString("code");
							String newMessage = jsonObject
									.getString("message");
							
							// The code is compared as text, and getString turns a numeric 0 in the
							// JSON into "0".
							if (newcode.equals("0")) {
								DialogUtils.closeProgressDialog();
								Toast.makeText(ForgetPasswordTixian2.this,
										"修改成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								DialogUtils.closeProgressDialog();
								Toast.makeText(ForgetPasswordTixian2.this,
										newMessage, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							DialogUtils.closeProgressDialog();
							Toast.makeText(ForgetPasswordTixian2.this, "获取数据失败 请重试",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtils.closeProgressDialog();
						Log.e("TAG", error.getMessage(), error);
						Toast.makeText(ForgetPasswordTixian2.this, "获取数据失败 请重试",
								Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				// The confirmation entry is hashed, and the click check has already made it equal
				// to the first entry.
				map.put("new_bank_passwd", Util.getMD5(enternewpasswordsure
						.getText().toString()));

				return map;
			}
		};
		// Caching is turned off so that each submit reaches the server.
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}

}
