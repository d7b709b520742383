/*
 * Sets a new password after a phone-based reset. The phone number and SMS code arrive as intent
 * extras, the two password fields must match, and newpass() checks the format before posting the
 * phone, the code and the hashed password. A response code of "0" opens the login screen and
 * finishes this one; any other code shows the server's message.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPhoneActivity extends Activity{

	EditText enternewpassword;
	EditText enternewpasswordsure;
	Button resetpasswordenter;
	/**
	 * Read once in onCreate from the launching intent's "phone" and "code" extras and sent
	 * unchanged with the reset request.
	 */
	String phonetxt;
	String phonecode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetphoneactivity);
		
		
		((TextView) findViewById(R.id.title_text))
				.setText("忘记密码");
		findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		 Intent i=getIntent();
		 phonetxt=i.getStringExtra("phone");
		 phonecode=i.getStringExtra("code");
		enternewpassword=(EditText) findViewById(R.id.enternewpassword);
		enternewpasswordsure=(EditText) findViewById(R.id.enternewpasswordsure);
		resetpasswordenter=(Button) findViewById(R.id.resetpasswordenter);
		
		
        resetpasswordenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Equality is checked before format, so mismatched entries are reported even when
				// both would fail the pattern.
				if(enternewpassword.getText().toString().equals(enternewpasswordsure.getText().toString())){
				newpass();
				}else{
					Toast.makeText(ResetPhoneActivity.this, "两次密码输入必须一致", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
	}
	/**
	 * Uses the same pattern as registration: at least one letter and one digit, only letters and
	 * digits, six or more characters. For example, "pass12" passes and "123456" fails. Only the
	 * confirmation field is tested, since the click handler has already required it to equal the
	 * first field.
	 */
	private void newpass() {
		
		
		
		String txtpwd = enternewpasswordsure.getText().toString();
		String strPattern = "(?=.*?[a-zA-Z])(?=.*?[0-9])[a-zA-Z0-9]{6,}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(txtpwd);
		if (m.matches()) {
			// Every response path below closes this dialog, including parse failures and network
			// errors.
			DialogUtils.showProgressDialog(ResetPhoneActivity.this, "正在处理 请稍后");
			RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
			StringRequest stringRequest=new StringRequest(Request.Method.POST,"https://api.fuelapp.example/api/user/phoneupdatepwd",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.e("TAG", "response ->=================================== " + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								String newcode = jsonObject.getString("code");
								String newMessage = jsonObject.getString("message");
								if (newcode.equals("0")) {
									DialogUtils.closeProgressDialog();
									// The login screen is started explicitly and this one is
									// finished, so it leaves the back stack.
									Intent i=new Intent(ResetPhoneActivity.this,LoginActivity.class);
									startActivity(i);
									finish();
								
									
								} else {
									DialogUtils.closeProgressDialog();
									Toast.makeText(ResetPhoneActivity.this, newMessage, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								DialogUtils.closeProgressDialog();
								Toast.makeText(ResetPhoneActivity.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							DialogUtils.closeProgressDialog();
							Log.e("TAG", volleyError.getMessage(), volleyError);
							Toast.makeText(ResetPhoneActivity.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
						}
					}){
				// Volley calls this while building the form body. The password comes from the
				// confirmation field and is passed through Util.getMD5.
				protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_phone",phonetxt);
					map.put("msg_code", phonecode); 
					map.put("new_pwd", Util.getMD5(enternewpasswordsure.getText().toString()));
					return map;
				};
			};
			stringRequest.setShouldCache(false);
			requestQueue.add(stringRequest);
		} else {
			Toast.makeText(ResetPhoneActivity.this, "密码必须要6到18位数字和字母组合", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * A touch that reaches the activity hides the keyboard for both password fields and is
	 * reported as handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(enternewpassword.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(enternewpasswordsure.getWindowToken(), 0);
		return true;
	}
}
