/*
 * Signs a user in with phone and password. After empty-field checks, it posts both through Volley
 * and keeps the shared progress dialog up until a reply arrives. On code "0" it saves token, phone
 * and issetbankpassword to the "loginok" preferences and to the application object, then returns
 * RESULT_OK. The other links open registration, old-card login and password recovery.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.NewBean;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText phone_login, password_login;  //手机号、密码
	private Button login_login;
	private TextView regist_login, oldcard_login, forget_login;
	private AppGlobal appGlobal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.title_text)).setText("登录");
		findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		appGlobal = (AppGlobal) getApplicationContext();
		phone_login = (EditText) findViewById(R.id.phone_login);
		password_login = (EditText) findViewById(R.id.password_login);
		login_login = (Button) findViewById(R.id.login_login);
		regist_login = (TextView) findViewById(R.id.regist_login);
		oldcard_login = (TextView) findViewById(R.id.oldcard_login);
		forget_login = (TextView) findViewById(R.id.forget_login);
		login_login.setOnClickListener(this);
		regist_login.setOnClickListener(this);
		oldcard_login.setOnClickListener(this);
		forget_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each clickable view sends its id here. Only login stays on this screen; the other three
		// cases open other activities.
		switch (v.getId()) {
		case R.id.login_login:
			login();
			break;
		case R.id.regist_login:
			startActivity(new Intent(LoginActivity.this, Regist.class));
			break;
		case R.id.oldcard_login:
			startActivity(new Intent(LoginActivity.this, OldCardLoginActivity.class));
			break;
		case R.id.forget_login:
			startActivity(new Intent(LoginActivity.this, ForgetPasswordNoLoginActivity.class));
			break;
		}
	}

	/**
	 * Returns at once after queuing the request. The outcome arrives later in one of the two
	 * Volley listeners, and every path through them closes the progress dialog.
	 */
	private void login() {
		final String phone = phone_login.getText().toString();
		final String password = password_login.getText().toString();
		// Only empty fields are rejected; a phone or password made of spaces still goes to the
		// server.
		if (phone.length() <= 0) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() <= 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Shown before queuing and kept up until a listener closes it. DialogUtils first closes
		// any dialog left from an earlier attempt.
		DialogUtils.showProgressDialog(LoginActivity.this, "请稍候...");
		String url = "https://api.fuelapp.example/api/user/login";
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// the response carries the session token, so it is not logged
						Log.e("TAG", "response ->" + "===================================================== ");
						try {
							JSONObject jsonObject = new JSONObject(response);
							NewBean newbean = new NewBean();
							newbean.newcode = jsonObject.getString("code");
							newbean.newMessage = jsonObject.getString("message");
							// Closed only after code and message parse. If either is missing, the
							// catch block closes it instead. A later second close does nothing,
							// because DialogUtils has already dropped its reference.
							DialogUtils.closeProgressDialog();
							// Code "0" means success. Any other code shows the server's message
							// and leaves the screen open for another try.
							if (newbean.newcode.equals("0")) {
								JSONObject data = jsonObject.getJSONObject("data");
								newbean.newToken = data.getString("token");
								newbean.phone = data.getString("phone");
								newbean.issetbankpassword = data.getString("issetbankpassword");
								// commit writes synchronously, so the saved token exists before
								// this screen finishes and the caller resumes.
								SharedPreferences.Editor editor = getSharedPreferences("loginok", MODE_PRIVATE).edit();
								editor.putString("logintoken", newbean.newToken);
								editor.putString("tel", newbean.phone);
								editor.putString("issetbankpassword", newbean.issetbankpassword);
								editor.commit();
								// Besides the preferences, the token, the city id and the
								// home-back flag are set on the shared application object.
								appGlobal.setToken(newbean.newToken);
								appGlobal.setCityId("");
								appGlobal.setHomeBack(true);
								Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
								// Lets a caller that used startActivityForResult tell a completed
								// login from a back press, which leaves RESULT_CANCELED.
								setResult(RESULT_OK);
								finish();
							} else {
								Toast.makeText(LoginActivity.this, "登录失败," + newbean.newMessage, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							DialogUtils.closeProgressDialog();
							Toast.makeText(LoginActivity.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Network failures, timeouts and non-2xx HTTP statuses arrive here instead
						// of in onResponse.
						Log.e("TAG", volleyError.getMessage(), volleyError);
						DialogUtils.closeProgressDialog();
						Toast.makeText(LoginActivity.this, "登录失败 请重试", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_mobile", phone);
				// Volley calls getParams when it builds the form body. The password goes out only
				// as the result of Util.getMD5, not as typed.
				map.put("user_passwd", Util.getMD5(password));
				return map;
			}
		};
		// Keeps Volley from caching this reply, which carries the session token.
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so Umeng analytics can time each visit to this page.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
