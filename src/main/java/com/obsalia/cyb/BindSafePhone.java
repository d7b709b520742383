/*
 * Binds a new security phone to the logged-in account in two server steps. First, sendco() asks
 * the server to text a code to the entered number. On success it disables the send button and
 * starts runnable, which counts down on handler once a second and re-enables the button after 60
 * seconds. Second, bindingphone() posts the token, the number, the hashed login password and the
 * typed code. The response's code and data fields choose which warn-layout dialog appears. The
 * confirm button never depends on the countdown, so checking msg_code is left to the server.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
 *   修改绑定安全手机
 */
public class BindSafePhone extends Activity {

	Button bindphone_sure, sendcode;
	EditText num, co, pass;
	String token;
	/**
	 * Seconds left in the resend countdown. runnable decrements it and sets it back to 60 when it
	 * reaches 0, so the next successful sendco starts a fresh 60-second wait.
	 */
	int time = 60;
	/**
	 * This Handler is created during field initialization on the UI thread, so the runnables it
	 * posts run on the main looper and can update sendcode directly.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindsafephone);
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
		title_text.setText("绑定手机");
		bindphone_sure = (Button) findViewById(R.id.bindphone_sure);
		sendcode = (Button) findViewById(R.id.bind_sendcode);
		num = (EditText) findViewById(R.id.safePhoneNumber);
		co = (EditText) findViewById(R.id.safePhoneCode);
		pass = (EditText) findViewById(R.id.safePhoneLoginPass);
		bindphone_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindingphone();

			}
		});
		sendcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendco();
			}
		});
	}

	private void sendco() {
		// Only the emptiness of the number is checked before a code is requested.
		if (num.getText().toString().length() > 0) {

			DialogUtils.showProgressDialog(BindSafePhone.this, "正在处理 请稍后");
			RequestQueue mQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();

			StringRequest stringRequest = new StringRequest(Method.POST,
					"https://api.service.example/api/common/sendsms", new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							Log.e("TAG", "response ->=================================== "
									+ response);
							try {
								JSONObject json = new JSONObject(response);
								NewBean newbean = new NewBean();
								newbean.newcode = json.getString("code");
								newbean.newMessage = json.getString("message");
								if (newbean.newcode.equals("0")) {
									DialogUtils.closeProgressDialog();
									// The first tick is posted one second after success. The
									// button is disabled immediately, so extra taps during the
									// wait cannot trigger another SMS request.
									handler.postDelayed(runnable, 1000);
									sendcode.setEnabled(false);
									Toast.makeText(BindSafePhone.this, "发送成功 请稍后",
											Toast.LENGTH_SHORT).show();
								} else {
									// On a non-zero code the server's message appears as a toast,
									// and the send button stays enabled for an immediate retry.
									DialogUtils.closeProgressDialog();
									Toast.makeText(BindSafePhone.this,
											newbean.newMessage,
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								DialogUtils.closeProgressDialog();
								Toast.makeText(BindSafePhone.this,
										"获取数据失败 请重试", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtils.closeProgressDialog();
							Log.e("TAG", error.getMessage(), error);
							Toast.makeText(BindSafePhone.this,
									"获取数据失败 请重试", Toast.LENGTH_SHORT).show();
						}
					}) {
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("phone", num.getText().toString());
					map.put("temp_id", "01");
					return map;
				}
			};
			stringRequest.setShouldCache(false);
			mQueue.add(stringRequest);
		} else {
			Toast.makeText(BindSafePhone.this, "请输入手机号",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each tick decrements time, shows the seconds left, reposts itself one second later and keeps
	 * the button disabled. Worked example: starting from 60, the first tick shows "59s". The 60th
	 * tick brings time to 0 and shows "0s". The check below then cancels the repost just made,
	 * sets the label to "重新获取", resets time to 60 and re-enables the button.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			time--;
			sendcode.setText(time + "s");
			// Because the repost comes before the bound check, removeCallbacks below is what ends
			// the loop; without it the label would keep counting into negative numbers.
			handler.postDelayed(this, 1000);
			sendcode.setEnabled(false);
			if (time <= 0) {
				handler.removeCallbacks(this);
				sendcode.setText("重新获取");
				time = 60;
				sendcode.setEnabled(true);
			}
		}
	};

	
	/**
	 * 绑定新手机
	 */
	private void bindingphone() {
		// No field is checked before binding. The progress dialog opened here is closed at the
		// start of every branch below.
		DialogUtils.showProgressDialog(BindSafePhone.this, "正在处理 请稍后");
		String url = "https://api.service.example/api/user/bindingphone";
		RequestQueue mQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest_bindingphone = new StringRequest(
				Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TAG", "bindingphone====================== "
								+ response);
						try {
							JSONObject json = new JSONObject(response);
							String code = json.getString("code");
							// getString throws when data is missing, so such a response goes to
							// the catch block just like malformed JSON.
							String data = json.getString("data");
							String mess = json.getString("message");
							if (code.equals("0")) {
								DialogUtils.closeProgressDialog();
								// A success code alone does not bring up the confirmation dialog;
								// data must also be a non-empty string. With code "0" and empty
								// data, the progress dialog closes and nothing else is shown.
								if (!data.equals("")) {
									final View warn_view = View.inflate(
											BindSafePhone.this, R.layout.warn,
											null);
									TextView know_text = (TextView) warn_view
											.findViewById(R.id.know);
									TextView tixing_text = (TextView) warn_view
											.findViewById(R.id.tixing);
									TextView tixing_text1 = (TextView) warn_view
											.findViewById(R.id.text_tx1);
									tixing_text1.setVisibility(View.VISIBLE);
									// The success dialog reuses the warn layout. text_tx1 is shown
									// in red with the congratulation, and tixing is switched to
									// black for the note that password-reset codes will go to this
									// phone.
									tixing_text1.setText("恭喜您绑定成功");
									tixing_text1
											.setTextColor(android.graphics.Color.RED);
									tixing_text.setText("忘记密码时，验证码将发送此手机");
									tixing_text
											.setTextColor(android.graphics.Color.BLACK);
									final AlertDialog alertDialog = new AlertDialog.Builder(
											BindSafePhone.this).create();
									alertDialog.show();
									alertDialog.setContentView(warn_view);
									know_text
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													// Only the success dialog ends the activity. The
													// failure dialogs below just dismiss, so the fields
													// stay filled for another try.
													finish();

												}
											});

								}
							} else {
								DialogUtils.closeProgressDialog();
								final View warn_view = View.inflate(
										BindSafePhone.this, R.layout.warn, null);
								TextView know_text = (TextView) warn_view
										.findViewById(R.id.know);
								TextView tixing_text = (TextView) warn_view
										.findViewById(R.id.tixing);
								tixing_text.setText(mess);
								final AlertDialog alertDialog = new AlertDialog.Builder(
										BindSafePhone.this).create();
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
							// Parse failures here get a warn dialog rather than the toast that
							// sendco uses for the same case.
							DialogUtils.closeProgressDialog();
							e.printStackTrace();
							final View warn_view = View.inflate(
									BindSafePhone.this, R.layout.warn, null);
							TextView know_text = (TextView) warn_view
									.findViewById(R.id.know);
							TextView tixing_text = (TextView) warn_view
									.findViewById(R.id.tixing);
							tixing_text.setText("绑定失败 请重试");
							final AlertDialog alertDialog = new AlertDialog.Builder(
									BindSafePhone.this).create();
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
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport failures, which in Volley include timeouts and HTTP statuses
						// outside the 2xx range, show the same kind of warn dialog as parse
						// failures.
						DialogUtils.closeProgressDialog();
						final View warn_view = View.inflate(BindSafePhone.this,
								R.layout.warn, null);
						TextView know_text = (TextView) warn_view
								.findViewById(R.id.know);
						TextView tixing_text = (TextView) warn_view
								.findViewById(R.id.tixing);
						tixing_text.setText("绑定失败，请重试");
						final AlertDialog alertDialog = new AlertDialog.Builder(
								BindSafePhone.this).create();
						alertDialog.show();
						alertDialog.setContentView(warn_view);
						know_text.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
					}
				}) {
			// safe_mobile carries the new number, user_passwd the Util.getMD5 result of the
			// password, and msg_code the SMS code. All are read when Volley builds the request
			// body.
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				map.put("safe_mobile", num.getText().toString());//新手机
				map.put("user_passwd", Util.getMD5(pass.getText().toString()));//密码
				map.put("msg_code", co.getText().toString());//验证码
				return map;
			}
		};

		stringRequest_bindingphone.setShouldCache(false);
		mQueue.add(stringRequest_bindingphone);
	}

	/**
	 * 点击空白处隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(num.getWindowToken(), 0);
		((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(co.getWindowToken(), 0);
		((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(pass.getWindowToken(), 0);
		// Just as on the email screen, touches that no view handled are consumed here and hide the
		// keyboard for all three fields.
		return true;
	}
}
