/*
 * Logs a user in with an old card number and password. The login button builds a form POST through
 * the app's shared Volley queue, with the password Base64-encoded. On a response with code "0",
 * the login JSON and credentials are stored in AppGlobal. The token and the phone number are saved
 * to the "loginok" preferences, and the main activity opens. Other codes, unparsable replies and
 * network errors close the progress dialog and show a toast. Touching outside the fields hides the
 * soft keyboard.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.NewBean;
import com.obsalia.utils.Base64Utils;
import com.obsalia.utils.DialogUtils;
import com.obsalia.view.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OldCardLoginActivity extends Activity {

	private EditText card_login;
	private EditText card_password_login;
	private Button oldcard_login_login;
	ImageView back;
	JSONObject mLoginedJsonObject;
	/**
	 * base64Password is set in login before the request is queued, so getParams reads the value of
	 * the current attempt.
	 */
	String sPassword, base64Password;
	AppGlobal appGlobal;
	String newmessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oldcardloginactivity);
		card_login = (EditText) findViewById(R.id.card_login);
		card_password_login = (EditText) findViewById(R.id.card_password_login);
		oldcard_login_login = (Button) findViewById(R.id.oldcard_login_login);
		back = (ImageView) findViewById(R.id.back_cardlogin);

		appGlobal = (AppGlobal) getApplicationContext();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OldCardLoginActivity.this.finish();	
			}
		});
		oldcard_login_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		sPassword = card_password_login.getText().toString();
		// getBytes uses the platform default charset, so the encoded value depends on it for
		// non-ASCII passwords.
		base64Password = Base64Utils.encode(sPassword.getBytes());
		DialogUtils.showProgressDialog(OldCardLoginActivity.this, "请稍候...");
		String url = "https://api.oil-service.example/api/user/oldlogin";
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// the response carries the session token, so it is not logged
						Log.e("TAG", "response ->" +"===================================================== ");
						try {
							JSONObject mloginJsonObject = new JSONObject(response);
							NewBean newbean = new NewBean();
							// "data" and its "token" are required even when the code is not "0". A
							// failure reply without them throws and takes the catch branch instead
							// of the else branch.
							newbean.newcode = mloginJsonObject.getString("code");// code
							newbean.newMessage = mloginJsonObject
									.getString("message");
							// Saved in a field before "data" is read so the catch branch can still
							// show the server message when only "data" is missing.
							newmessage = newbean.newMessage;
							JSONObject data = mloginJsonObject
									.getJSONObject("data");
							newbean.newToken = data.getString("token");
							if (newbean.newcode.equals("0")) {
								mLoginedJsonObject = mloginJsonObject;
								DialogUtils.closeProgressDialog();
								Toast.makeText(OldCardLoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
										.show();
								// Runs before the token is saved and calls finish. finish only
								// marks the activity, so the lines after it still run.
								afterLogined();
								
								appGlobal.setToken(newbean.newToken);
								// commit writes synchronously, so the token is on disk before the
								// main activity starts.
								getSharedPreferences("loginok", MODE_PRIVATE).edit().putString("logintoken", newbean.newToken).putString("tel", data.optString("tel")).commit();
								OldCardLoginActivity.this.startActivity(new Intent(
										OldCardLoginActivity.this,
										MainActivity.class));
								OldCardLoginActivity.this.finish();
							} else {
								//这里密码错误，账号不存在 不能跳页面
								DialogUtils.closeProgressDialog();
								Toast.makeText(
										OldCardLoginActivity.this,
										"登陆失败," + newbean.newMessage,
										Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {
							// newmessage is null here if the reply was not JSON or had no
							// "message". If an earlier attempt set it, it still holds that earlier
							// message.
							Toast.makeText(OldCardLoginActivity.this, "登录失败,"+newmessage, Toast.LENGTH_SHORT).show();
							DialogUtils.closeProgressDialog();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						DialogUtils.closeProgressDialog();
						Toast.makeText(OldCardLoginActivity.this, "登录失败 请重试", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();

				map.put("user_name", card_login.getText().toString());
				map.put("user_passwd", base64Password);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(card_login.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(card_password_login.getWindowToken(), 0);
		return true;
	}
	private void afterLogined() {
		// Only a successful response sets mLoginedJsonObject, so nothing is stored before then.
		if (mLoginedJsonObject != null) {
			appGlobal.setAutoLogin(true);
			appGlobal.setLoginName(card_login.getText().toString());
			appGlobal
					.setLoginPassword(card_password_login.getText().toString());
			appGlobal.setAccountId(card_login.getText().toString());
			appGlobal.setLoginedJson(mLoginedJsonObject.toString());
			// 这个方法是通过 response 返回结果 将信息返回给调用该activity的页面的
			setResult(RESULT_OK);
			this.finish();
		}
	}
}
