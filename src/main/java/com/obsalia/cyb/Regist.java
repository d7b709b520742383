/*
 * Registers a user by phone number in three network steps over the application's shared Volley
 * queue: request an SMS code, check the entered code, then create the account. The send control
 * posts the number to the SMS endpoint and, on success, starts a 60-second countdown that handler
 * and runnable run together. The submit button checks the agreement box, password format and phone
 * length in that order, posts the code for checking, and calls regist() only when that check
 * succeeds. Each response is read as a JSON object whose "code" is "0" on success; otherwise its
 * "message" is shown.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
 *         注册界面
 */

public class Regist extends Activity implements View.OnClickListener {

	private EditText edtPhoneNumber, edtCode;   //手机号、验证码
	private EditText edtpwd_register;  //密码
	private Button btnSubmit;  //注册的按钮
	private TextView txtGetCode;  //获取验证码按钮
	private Button btnexisting;  //已有手机号 ——返回
	/**
	 * Seconds left in the resend countdown. runnable lowers it once per second and sets it back to
	 * 60 when it reaches zero.
	 */
	int time = 60;
	private AppGlobal appGlobal;
	ImageView back;
	CheckBox checkBox;
	/**
	 * Holds the agreement check box state. It is set only from the change listener, so it stays
	 * false until the box changes, and submission is refused while it is false.
	 */
	boolean flag;
	TextView send_checkNum, xieyi;
	/**
	 * The number captured when an SMS code was requested. regist() sends this value, while the
	 * code check sends the field's current text.
	 */
	private String mPhoneNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		edtPhoneNumber = (EditText) findViewById(R.id.phone_regist);
		txtGetCode = (TextView) findViewById(R.id.send_checkNum);
		xieyi = (TextView) findViewById(R.id.xieyi);
		edtCode = (EditText) findViewById(R.id.checkNum_regist);
		edtpwd_register = (EditText) findViewById(R.id.password_regist);
		btnSubmit = (Button) findViewById(R.id.regist_regist);
		btnexisting = (Button) findViewById(R.id.haved_number);
		appGlobal = (AppGlobal) getApplicationContext();
		checkBox = (CheckBox) findViewById(R.id.checkBox_regist);

		findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("注册");
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				flag = isChecked;

			}
		});
		btnSubmit.setOnClickListener(this);
		xieyi.setOnClickListener(this);
		txtGetCode.setOnClickListener(this);
		btnexisting.setOnClickListener(this);
		
	}

	/*
	 * 隐藏键盘
	 */
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtPhoneNumber.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(edtCode.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(edtpwd_register.getWindowToken(), 0);
		return true;
	}

	 @Override
	 public void onClick(View v) {
	   switch (v.getId()) {
	   case R.id.xieyi:
	    Intent helpIntent = new Intent(Regist.this,
	      WebView_HelpActivity.class);
	    helpIntent.putExtra("helpBean",
	      "http://weixin.fuelapp.example/app/service/useragreement.html");
	    helpIntent.putExtra("title", "用户协议");
	    startActivity(helpIntent);
	    break;
	   // Only emptiness is checked before sending; the 11-digit rule is enforced only at
	   // submission.
	   case R.id.send_checkNum:
	    if (edtPhoneNumber.getText().toString().length() <= 0) {
	     Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
	    } else {
	     DialogUtils.showProgressDialog(Regist.this, "正在发送 请稍后");
	     // Captured before the request is queued, so getParams, which Volley calls when it builds
	     // the request body, sends this number even if the field is edited in the meantime.
	     mPhoneNumber = edtPhoneNumber.getText().toString();
	     final RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
	     StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.fuelapp.example/api/common/sendsms",
	       new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	         Log.e("TAG", "response ->=================================== " + response);
	         try {
	          JSONObject jsonObject = new JSONObject(response);
	          NewBean newbean = new NewBean();
	          newbean.newcode = jsonObject.getString("code");
	          newbean.newMessage = jsonObject.getString("message");
	          // Code "0" means the SMS was sent. The first countdown tick is scheduled one second
	          // later, and the control is disabled at once so it cannot be tapped again during
	          // that second.
	          if (newbean.newcode.equals("0")) {
	           DialogUtils.closeProgressDialog();
	           handler.postDelayed(runnable, 1000);
	           txtGetCode.setEnabled(false);
	           Toast.makeText(Regist.this, "发送成功 请稍后", Toast.LENGTH_SHORT).show();
	          } else {
	           DialogUtils.closeProgressDialog();
	           Toast.makeText(Regist.this, newbean.newMessage, Toast.LENGTH_SHORT).show();
	          }
	         } catch (JSONException e) {
	          DialogUtils.closeProgressDialog();
	          Toast.makeText(Regist.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
	          e.printStackTrace();
	         }
	        }
	       }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError volleyError) {
	         Log.e("TAG", volleyError.getMessage(), volleyError);
	         DialogUtils.closeProgressDialog();
	         Toast.makeText(Regist.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
	        }
	       }) {
	      protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
	       Map<String, String> map = new HashMap<String, String>();
	       map.put("phone", mPhoneNumber);
	       map.put("temp_id", "01");
	       return map;
	      };
	     };
	     // With caching disabled, Volley never answers from a stored response, so each send
	     // reaches the server.
	     stringRequest.setShouldCache(false);
	     requestQueue.add(stringRequest);
	    }
	    break;
	   case R.id.regist_regist:
	    String txtpwd = edtpwd_register.getText().toString();
	    // The lookaheads require at least one letter and one digit, and the body allows only ASCII
	    // letters and digits, six or more. Because matches() tests the whole string, "abc123"
	    // passes, "abcdef" fails for lack of a digit, and "abc12!" fails on the symbol.
	    String strPattern = "(?=.*?[a-zA-Z])(?=.*?[0-9])[a-zA-Z0-9]{6,}$";
	    Pattern p = Pattern.compile(strPattern);
	    Matcher m = p.matcher(txtpwd);
	    // The checks run in this order: agreement first, then password format, then phone length.
	    // Only the first failure is reported.
	    if (!flag) {
	     Toast.makeText(Regist.this, "请阅读《储油宝用户协议》并同意", Toast.LENGTH_SHORT).show();
	    } else {
	     if (m.matches()) {
	      if (edtPhoneNumber.getText().toString().length() == 11) {
	       // This dialog stays open through the code check and, on success, through regist(),
	       // which closes it. Every other outcome closes it in its own branch.
	       DialogUtils.showProgressDialog(Regist.this, "请稍后...");
	       String url = "https://api.fuelapp.example/api/common/checksms";
	       RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
	       StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
	         new Response.Listener<String>() {
	          @Override
	          public void onResponse(String response) {
	           Log.e("TAG", "response ->===================================================== " + response);
	           try {
	            JSONObject jsonObject = new JSONObject(response);
	            NewBean newbean = new NewBean();
	            newbean.newcode = jsonObject.getString("code");
	            newbean.newMessage = jsonObject.getString("message");
	            if (newbean.newcode.equals("0")) {
	             // The dialog is left open here on purpose; regist() closes it when the
	             // registration response arrives.
	             regist();
	            } else {
	             DialogUtils.closeProgressDialog();
	             Toast.makeText(Regist.this, newbean.newMessage, Toast.LENGTH_SHORT).show();
	            }
	           } catch (JSONException e) {
	            DialogUtils.closeProgressDialog();
	            Toast.makeText(Regist.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
	            e.printStackTrace();
	           }
	          }
	         }, new Response.ErrorListener() {
	          @Override
	          public void onErrorResponse(VolleyError volleyError) {
	           Log.e("TAG", volleyError.getMessage(), volleyError);
	           DialogUtils.closeProgressDialog();
	           Toast.makeText(Regist.this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
	          }
	         }) {
	        protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
	         Map<String, String> map = new HashMap<String, String>();
	         // Unlike regist(), this request reads the phone field's current text, not
	         // mPhoneNumber.
	         map.put("phone", edtPhoneNumber.getText().toString());
	         map.put("code", edtCode.getText().toString());
	         return map;
	        };
	       };
	       stringRequest.setShouldCache(false);
	       requestQueue.add(stringRequest);
	      } else {
	       Toast.makeText(Regist.this, "请检查您的手机号是否有误", Toast.LENGTH_SHORT).show();
	      }
	     } else {
	      Toast.makeText(Regist.this, "密码必须要6-18位数字字母组合", Toast.LENGTH_SHORT).show();
	     }
	    }
	    break;
	   case R.id.haved_number:
	    finish();
	    break;
	   }
	 }

	/**
	 * The handler is created while the activity is constructed on the main thread, so runnable
	 * runs on the UI thread and may update txtGetCode.
	 */
	Handler handler = new Handler();
	// 验证码倒计时，每秒刷新一次
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Each tick lowers the count, shows it and posts itself again one second later. For
			// example, the first tick after a successful send shows "59s".
			time--;
			txtGetCode.setText(time + "s");
			handler.postDelayed(this, 1000);
			txtGetCode.setEnabled(false);
			// At zero, the repost just made is cancelled, which stops the loop. After 60 ticks the
			// label is reset, time goes back to 60 and the control is enabled for another request.
			if (time <= 0) {
				handler.removeCallbacks(this);
				txtGetCode.setText("重新获取");
				time = 60;
				txtGetCode.setEnabled(true);
			}
		}
	};

	/**
	 * The final step, reached only after the code check returns "0". It posts the captured mobile
	 * number, the hashed password and the SMS code. Success closes this screen and returns to the
	 * one beneath; a failure shows the server message prefixed with a failure notice.
	 */
	private void regist() {
		 String url = "https://api.fuelapp.example/api/user/register";
		 RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		 StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
		   new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		     Log.e("TAG", "response ->===================================================== " + response);
		     try {
		      JSONObject jsonObject = new JSONObject(response);
		      NewBean newbean = new NewBean();
		      newbean.newcode = jsonObject.getString("code");
		      newbean.newMessage = jsonObject.getString("message");
		      if (newbean.newcode.equals("0")) {
		       DialogUtils.closeProgressDialog();
		       Toast.makeText(Regist.this, "恭喜您注册成功 请登录", Toast.LENGTH_SHORT).show();
		       finish();
		      } else {
		       DialogUtils.closeProgressDialog();
		       Toast.makeText(Regist.this, "注册失败," + newbean.newMessage, Toast.LENGTH_SHORT).show();
		      }
		     } catch (JSONException e) {
		      DialogUtils.closeProgressDialog();
		      Toast.makeText(Regist.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
		      e.printStackTrace();
		     }
		    }
		   }, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError volleyError) {
		     Log.e("TAG", volleyError.getMessage(), volleyError);
		     DialogUtils.closeProgressDialog();
		     Toast.makeText(Regist.this, "注册失败 请重试", Toast.LENGTH_SHORT).show();
		    }
		   }) {
		  protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
		   Map<String, String> map = new HashMap<String, String>();
		   map.put("user_mobile", mPhoneNumber);
		   // The password is passed through Util.getMD5 before it is placed in the request.
		   map.put("user_passwd", Util.getMD5(edtpwd_register.getText().toString()));
		   map.put("msg_code", edtCode.getText().toString());
		   return map;
		  };
		 };
		 stringRequest.setShouldCache(false);
		 requestQueue.add(stringRequest);
		}
	
	
	/**
	 * Back sets the application's tab id to 1 before finishing. The local flag hides the field of
	 * the same name, and any other key returns false without reaching super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			appGlobal.setTabId(1);
			finish();
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	
	@Override
	protected void onPause() {
	super.onPause();
	// Matches the onResume report so the analytics agent sees paired events for this screen.
	MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
	}
	
}
