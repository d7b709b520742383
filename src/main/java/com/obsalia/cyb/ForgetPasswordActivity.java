/*
 * Changes the logged-in user's password from the old password and a twice-entered new one. onClick
 * checks the new password's length, then that both entries match, then the letter-and-digit
 * pattern, and posts to the change-password endpoint only when all three pass. Both passwords are
 * sent through Util.getMD5 together with the saved token. On a success code the stored token and
 * phone are cleared and LeftActivity is opened, so the user must log in again. A self-reposting
 * countdown runnable drives a resend label, and the back key records tab 1 in AppGlobal.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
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
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.NewBean;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.Util;
import com.obsalia.view.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登陆密码页面
 *
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
	EditText oldpass,newpass1,newpass2;
	TextView send_checkNum_new_forget;
	Button find_password;
	/**
	 * Login token read once in onCreate and sent with the change request.
	 */
	String token;
	/**
	 * Set only in onKeyDown.
	 */
	private AppGlobal appGlobal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpasswordactivity);
		
		token = getSharedPreferences("loginok", Context.MODE_PRIVATE).getString("logintoken", "");
		oldpass = (EditText)this.findViewById(R.id.oldpass);	
		newpass1 = (EditText)this.findViewById(R.id.newpass1);
		newpass2 = (EditText)this.findViewById(R.id.newpass2);
		
		send_checkNum_new_forget = (TextView)this.findViewById(R.id.send_checkNum_new_forget);
		find_password = (Button)this.findViewById(R.id.find_password);
		findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView)findViewById(R.id.title_text);
		title.setText("修改登录密码");
		find_password.setOnClickListener(this);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		InputMethodManager imm = (InputMethodManager) getSystemService(
			      INPUT_METHOD_SERVICE);
			  imm.hideSoftInputFromWindow(oldpass.getWindowToken(), 0);
			  imm.hideSoftInputFromWindow(newpass1.getWindowToken(), 0);
			  imm.hideSoftInputFromWindow(newpass2.getWindowToken(), 0);
			  return true;
		}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.find_password:
			String str=newpass1.getText().toString();
			// Requires at least one ASCII letter and one digit, with only letters and digits and
			// six or more characters overall, so "abc123" matches and "123456" does not. No upper
			// length limit is enforced.
			String stre="(?=.*?[a-zA-Z])(?=.*?[0-9])[a-zA-Z0-9]{6,}$";
			Pattern p = Pattern.compile(stre);
			Matcher m = p.matcher(str);
				
			// Checks run in a fixed order, so a short password reports length first even when the
			// two entries also differ.
			if(newpass1.getText().toString().length()<6){
				View v1=View.inflate(this, R.layout.warn, null);
				TextView b = (TextView) v1.findViewById(R.id.know);
				TextView tixing = (TextView) v1.findViewById(R.id.tixing);
				tixing.setText("密码不可少于6位");
				final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.show();
				alertDialog.setContentView(v1);
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}else if(!newpass1.getText().toString().equals(newpass2.getText().toString())){
				View v1=View.inflate(this, R.layout.warn, null);
				TextView b = (TextView) v1.findViewById(R.id.know);
				TextView tixing = (TextView) v1.findViewById(R.id.tixing);
				tixing.setText("两次密码输入不一致");
				final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.show();
				alertDialog.setContentView(v1);
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}else if(m.matches()){
				DialogUtils.showProgressDialog(this,"请稍候...");
				String url = "https://api.oilservice.example/api/user/changepwd";				
				RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
				StringRequest stringRequest = new StringRequest(
						Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.e("TAG","response ->===================================================== "+response);
								try {
									JSONObject jsonObject = new JSONObject(response);
									NewBean newbean = new NewBean();
									newbean.newcode = jsonObject.getString("code");
									newbean.newMessage=jsonObject.getString("message");
									
									if(newbean.newcode.equals("0")){
										DialogUtils.closeProgressDialog();
										Toast.makeText(ForgetPasswordActivity.this, "密码修改成功",Toast.LENGTH_SHORT).show();
										// Blanking the token and phone logs the user out, so
										// screens reading "loginok" see no login.
										SharedPreferences.Editor editor = getSharedPreferences("loginok", Context.MODE_PRIVATE).edit();
										editor.putString("logintoken", "");
										editor.putString("tel", "");
										editor.commit();//提交
										startActivity(new Intent(ForgetPasswordActivity.this, LeftActivity.class));
										finish();
						    		}else{
						    			DialogUtils.closeProgressDialog();
						    			// The server's message is appended to the failure toast.
						    			Toast.makeText(ForgetPasswordActivity.this, "密码修改失败,"+newbean.newMessage,Toast.LENGTH_SHORT).show();
						    		}
								} catch (JSONException e) {
									Toast.makeText(ForgetPasswordActivity.this, "获取数据失败 请重试",Toast.LENGTH_SHORT).show();
									e.printStackTrace();
									DialogUtils.closeProgressDialog();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("TAG", error.getMessage(), error);
								DialogUtils.closeProgressDialog();
								Toast.makeText(ForgetPasswordActivity.this, "密码修改失败 请重试", Toast.LENGTH_SHORT).show();
							}
						}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("token", token);
						// The old password goes through the same Util.getMD5 call as the new one,
						// so both fields arrive in the same form.
						map.put("user_passwd", Util.getMD5(oldpass.getText().toString()));
						map.put("new_passwd",Util.getMD5(newpass1.getText().toString()));
						 
						return map;
					}
				};
				stringRequest.setShouldCache(false);
				requestQueue.add(stringRequest);
			}else{
				Toast.makeText(ForgetPasswordActivity.this, "密码必须要6-18位数字字母组合",Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back return false without calling super, so this activity leaves them
		// unhandled.
		boolean b = false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			appGlobal=(AppGlobal) getApplicationContext();
			// Records tab 1 in AppGlobal before closing.
			appGlobal.setTabId(1);
			finish();
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * Seconds left on the countdown; reset to 60 when it reaches zero.
	 */
	int time=60;
	Handler handler = new Handler();
	/**
	 * Each run lowers time by one, shows it with an "s" suffix, disables the label and posts
	 * itself again after 1000 ms. At zero it shows "get again", resets time to 60 and re-enables
	 * the label.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			time--;
			send_checkNum_new_forget.setText(time+"s");
			handler.postDelayed(this, 1000);
			send_checkNum_new_forget.setEnabled(false);
			if(time<=0){
				handler.removeMessages(0);
				send_checkNum_new_forget.setText("重新获取");
				time=60;
				send_checkNum_new_forget.setEnabled(true);
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
}
