/*
 * Binds a security email to the logged-in account. onCreate reads the login token saved under
 * "loginok"/"logintoken" and makes the confirm button call bind(). bind() posts the token, the
 * entered email and the hashed password through the app-wide Volley queue. The response's code
 * field decides the outcome. For "0", a notice says a verification link was mailed, and
 * acknowledging it closes the screen. For any other code, the server's message appears in the same
 * warn layout. Tapping outside the fields hides the keyboard.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.NewBean;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.Util;
import com.obsalia.view.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:
 *   修改绑定安全邮箱
 */
public class BindSafeEmail extends Activity {

	Button bindemail_sure;
	EditText num, pass;
	String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindsafeemail);
		// The token falls back to an empty string when no login was saved. It is read only once
		// here, in onCreate.
		SharedPreferences preferences = getSharedPreferences("loginok", Context.MODE_PRIVATE);
		token = preferences.getString("logintoken", "");

		findViewById(R.id.btn_back_include).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("绑定邮箱");
		bindemail_sure = (Button) findViewById(R.id.bindemail_sure);
		num = (EditText) findViewById(R.id.safeEmailnumber);
		pass = (EditText) findViewById(R.id.safeEmailloginpass);
		bindemail_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bind();
			}
		});
	}

	private void bind() {

		// The only client-side check is that the email field is not empty; the email format is not
		// checked here.
		if (num.getText().toString().length() > 0) {
			// The progress dialog opened here is closed in every callback branch below (success,
			// server error, parse failure, network error), so each path needs its
			// closeProgressDialog call.
			DialogUtils.showProgressDialog(BindSafeEmail.this, "正在处理 请稍后");
			RequestQueue mQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();

			StringRequest stringRequest = new StringRequest(Method.POST,
					"https://api.service.example/api/user/bindingemail", new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							Log.e("TAG", "bindingemail ->===================== "
									+ response);
							try {
								JSONObject json = new JSONObject(response);
								NewBean newbean = new NewBean();
								newbean.newcode = json.getString("code");
								newbean.newMessage = json.getString("message");
								// The code is compared as a string. Only "0" takes the success
								// path, and every other value goes to the else branch, which shows
								// the server's message.
								if (newbean.newcode.equals("0")) {
									DialogUtils.closeProgressDialog();
									final View warn_view = View.inflate(
											BindSafeEmail.this, R.layout.warn,
											null);
									TextView know_text = (TextView) warn_view
											.findViewById(R.id.know);
									TextView tixing_text = (TextView) warn_view
											.findViewById(R.id.tixing);
									TextView tixing_text1 = (TextView) warn_view
											.findViewById(R.id.text_tx1);
									// The success variant reuses the warn layout. text_tx1 is made
									// visible in red with the address the link was mailed to, and
									// tixing is hidden.
									tixing_text1.setVisibility(View.VISIBLE);
									tixing_text1
											.setText("我们已向您"
													+ num.getText().toString()
													+ "\n邮箱发送了验证链接 可以直接点击验证链接或把链接复制到浏览器中完成验证");
									tixing_text1
											.setTextColor(android.graphics.Color.RED);
									tixing_text.setVisibility(View.GONE);
									final AlertDialog alertDialog = new AlertDialog.Builder(
											BindSafeEmail.this).create();
									// setContentView runs after show() so the custom warn view
									// replaces the layout the AlertDialog installs when it is
									// first shown.
									alertDialog.show();
									alertDialog.setContentView(warn_view);
									know_text
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													// Acknowledging success closes the whole activity.
													// The failure dialog below only dismisses itself, so
													// the fields stay filled for a retry.
													finish();
												}
											});
								} else {

									DialogUtils.closeProgressDialog();
									final View warn_view = View.inflate(
											BindSafeEmail.this, R.layout.warn,
											null);
									TextView know_text = (TextView) warn_view
											.findViewById(R.id.know);
									TextView tixing_text = (TextView) warn_view
											.findViewById(R.id.tixing);
									tixing_text
											.setText(newbean.newMessage);
									final AlertDialog alertDialog = new AlertDialog.Builder(
											BindSafeEmail.this).create();
									alertDialog.show();
									alertDialog.setContentView(warn_view);
									know_text
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													alertDialog.dismiss();
												}
											});

								}
							} catch (JSONException e) {
								// A body that is not JSON, or that lacks code or message, ends up
								// here and gets the same kind of toast as a network failure.
								DialogUtils.closeProgressDialog();
								Toast.makeText(BindSafeEmail.this,
										"获取数据失败，请重试", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtils.closeProgressDialog();
							Log.e("TAG", error.getMessage(), error);
							Toast.makeText(BindSafeEmail.this,
									"获取数据失败 请重试", Toast.LENGTH_SHORT).show();
						}
					}) {
				// Volley calls getParams when it builds the form-encoded POST body, so the field
				// values are read at that moment.
				protected Map<String, String> getParams() {

					Map<String, String> map = new HashMap<String, String>();
					map.put("token", token);
					map.put("safe_email", num.getText().toString());
					// The password is sent only as the result of Util.getMD5, never as the text
					// the user typed.
					map.put("user_passwd", Util.getMD5(pass.getText()
							.toString()));
					return map;
				}
			};

			// With caching turned off, every tap reaches the server instead of possibly being
			// answered from a response Volley stored earlier.
			stringRequest.setShouldCache(false);
			mQueue.add(stringRequest);
		} else {
			Toast.makeText(BindSafeEmail.this, "请输入邮箱账号", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 点击空白处隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(num.getWindowToken(), 0);
		((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(pass.getWindowToken(), 0);
		// Returning true marks the touch as consumed. Touches that no child view handled arrive
		// here and hide the keyboard for both fields.
		return true;
	}
}
