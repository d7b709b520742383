/*
 * Screen for binding a card by SMS: the user enters a phone number, asks for a code and submits
 * it, and a verified code leads to a bank password dialog. A saved flag decides whether that
 * dialog checks or sets the password, and success opens AddBankCardActivity. Each server call is a
 * Volley POST on the app-wide request queue whose JSON reply must hold code and message, where
 * code "0" means success. A background Timer thread counts down from 60 and posts empty messages
 * to a main-thread Handler, which reads the shared countdown fields to update the view and lock or
 * unlock code entry. The login token read in onCreate is sent with both password requests.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.obsalia.utils.CustomDialog1;
import com.obsalia.utils.CustomDialog1.InputDialogListener;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.TPublic;
import com.obsalia.utils.ToastUtils;
import com.obsalia.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *短信绑卡界面
 * 
 */

public class ByAddCodeAddCardActivity extends Activity{
	
	private EditText edtCode;
	private EditText edtPhoneNumber;
	private TextView txtGetCode, txtTime;
	private RelativeLayout layTime;
	private String title;
	ImageView btn_back_addcardinfo;
	
	private Button next;
	/**
	 * Replaced with a new dialog each time a password dialog is shown, by initDialog or by
	 * panduan.
	 */
	private CustomDialog1 customDialog;
	private CustomDialog1.InputDialogListener inputDialogListener;
	
	private String TAG = "UserBindActivity";
	 
	private String mCardNo = "";
	private String mPassword = "";
	
	/**
	 * Timer and task are created lazily by startTimer and dropped by stopTimer; both must be null
	 * for a fresh pair to be built.
	 */
	private Timer mTimer = null; 
	private Handler mHandler = null;
	private TimerTask mTimerTask = null;
	/**
	 * Shared between the timer thread and the Handler: true while a countdown runs; once false,
	 * the timer loop ends and the Handler takes its reset branch.
	 */
	private boolean mIsWattingCode = false;
	/**
	 * Seconds left in the countdown, decremented on the timer thread and shown by the Handler; set
	 * back to 60 before each new countdown and by the Handler's reset branch.
	 */
	private int mGetCodeSeconds = 60;
	private AppGlobal appGlobal;
	public static final int ActivityID = 1001;
	String token;
	String txt = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.byaddcodeaddcardactivity);
		//获取登录时返回的token
		SharedPreferences prefs3 = getSharedPreferences("loginok",
                Context.MODE_PRIVATE);
		// Login token from the "loginok" preferences; empty when none is stored, and sent as-is
		// with the password requests.
		token =prefs3.getString("logintoken", "");
		
		// 设置标题和返回按钮
        findViewById(R.id.btn_back_include).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView) findViewById(R.id.title_text)).setText("填写卡信息");
		title = getIntent().getStringExtra("title");
		// init builds the Handler the countdown posts to, and fillContentView binds the views that
		// Handler touches and wires the click listeners.
		init();
		fillContentView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes hides the keyboard for both inputs; returning true
		// marks the event handled.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtPhoneNumber.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(edtCode.getWindowToken(), 0);
		return true;
	}
	
	public void init() {
		// 定時器刷新验证码
		mHandler = new Handler() {
	
			@Override
			public void handleMessage(Message msg) {
				// Counting: show the current seconds, block another code request and allow code
				// entry.
				if (mIsWattingCode) {
					layTime.setVisibility(View.VISIBLE);
					txtTime.setText(String.valueOf(mGetCodeSeconds));
					txtGetCode.setClickable(false);
					edtCode.setEnabled(true);
				} else {
					// Countdown over: reset to 60, hide the countdown, lock code entry, re-enable
					// the request link and cancel the Timer.
					mGetCodeSeconds = 60;
					layTime.setVisibility(View.INVISIBLE);
					txtTime.setText(String.valueOf(mGetCodeSeconds));
					edtCode.setEnabled(false);
					txtGetCode.setClickable(true);
					mTimer.cancel();
				}
			}
		};
	}
	
	/**
	 * 填充界面
	 */
	public void fillContentView() {
		edtPhoneNumber = (EditText) findViewById(R.id.edtPhoneNumber);
		txtGetCode = (TextView) findViewById(R.id.txtGetCode);
		// 给"获取验证码"加下划线

		txtGetCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtTime = (TextView) findViewById(R.id.txtTime);
		edtCode = (EditText) findViewById(R.id.edtCode);
		next = (Button) findViewById(R.id.addcard_next);
		layTime = (RelativeLayout) findViewById(R.id.layTime);
		// Code entry stays disabled and the countdown hidden until a code has been sent
		// successfully.
		layTime.setVisibility(View.INVISIBLE);
		edtCode.setEnabled(false);
		
		mCardNo = getIntent().getStringExtra("cardno");
		appGlobal = (AppGlobal)getApplicationContext(); 
		// A missing extra becomes an empty string, so later reads never see null.
		if(null == mCardNo){
			mCardNo = "";
		}
		
		mPassword = getIntent().getStringExtra("password");
		if(null == mPassword){
			mPassword = "";
		}
		
		txtGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a number that TPublic.isPhoneNumber accepts triggers a request; otherwise a
				// toast asks for a valid number.
				if(TPublic.isPhoneNumber(edtPhoneNumber.getText().toString())){
				DialogUtils.showProgressDialog(ByAddCodeAddCardActivity.this, "正在请求验证码...");
				String url="https://api.oilapp.example/api/common/sendsms";
				RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
				StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.e("TAG", "response ->===================================================== " + response);
								try {
									JSONObject jsonObject = new JSONObject(response);
									NewBean newbean = new NewBean();
									// getString throws JSONException when a key is missing, so a
									// reply without code or message goes to the catch branch.
									newbean.newcode = jsonObject.getString("code");
									newbean.newMessage = jsonObject.getString("message");
									// 成功了
									if(newbean.newcode.equals("0")){
										DialogUtils.closeProgressDialog();
										Toast.makeText(ByAddCodeAddCardActivity.this, "发送成功 请稍后", Toast.LENGTH_SHORT).show();
										// Discard any previous Timer and task before a new
										// 60-second countdown: a cancelled java.util.Timer throws
										// IllegalStateException on schedule, and startTimer
										// creates new objects only when the fields are null.
										stopTimer();
										mGetCodeSeconds = 60;
										
										layTime.setVisibility(View.VISIBLE);
										edtCode.setEnabled(true);
										// The flag must be true before startTimer, or the task's
										// while loop would exit at once.
										mIsWattingCode = true;
										startTimer();
									}else{
										 DialogUtils.closeProgressDialog();
										Toast.makeText(ByAddCodeAddCardActivity.this, "发送失败"+newbean.newMessage, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									DialogUtils.closeProgressDialog();
									Toast.makeText(ByAddCodeAddCardActivity.this, "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("TAG", error.getMessage(), error);
								DialogUtils.closeProgressDialog();
								 Toast.makeText(ByAddCodeAddCardActivity.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
							}
						}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> map = new HashMap<String, String>();
						// Form fields: the phone number as typed and the fixed temp_id "01".
						map.put("phone", edtPhoneNumber.getText().toString());
						map.put("temp_id", "01");
						return map;
					}
				};
				// Caching is off so every request reaches the server instead of reusing a stored
				// reply.
				stringRequest.setShouldCache(false);
				requestQueue.add(stringRequest);
				}else{
					Toast.makeText(ByAddCodeAddCardActivity.this, "请输入合法手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				
				// The code is checked with the server only after isValidInput passes; a passing
				// check leads on to panduan.
				if(isValidInput())
				SubmitCode();
			}
		});
		
		
		
	}
	
	/**
	 * Checks the phone number first, then a non-empty code, and shows a failure toast for the
	 * first problem found; returns true only when both pass.
	 */
	private boolean isValidInput() {
		boolean res = false;		
		if (!TPublic.isPhoneNumber(edtPhoneNumber.getText().toString())) {
			ToastUtils.ToastFailed(this, "请输入合法手机号");
		} else if (edtCode.getText().toString().isEmpty()) {
			ToastUtils.ToastFailed(this, "请输入验证码");
		} else {
			res = true;
		}
		return res;
	}
	
	
	
	/**
	 * 启动定时器，60秒内不可以再次点击获取验证码的按钮
	 */
	private void startTimer() {
		// The task is scheduled once with a 1000 ms delay and then loops itself. Starting from 60
		// it posts a message, drops to 59 and sleeps a second, and so on; when a pass finds 0 it
		// clears mIsWattingCode, so about 61 messages go out over roughly 61 seconds.
		if (null == mTimer) {
			mTimer = new Timer();
		}

		if (null == mTimerTask) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					while (mIsWattingCode) {
						mHandler.sendEmptyMessage(0);
						if (mGetCodeSeconds > 0) {
							mGetCodeSeconds--;
							try {
								// Sleeping inside the single run gives one tick per second; an
								// interruption only shortens that tick.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						} else {
							mIsWattingCode = false;
						}
					}
				}
			};
		}

		if (null != mTimer && null != mTimerTask) {
			mTimer.schedule(mTimerTask, 1000);
		}
	}

	/**
	 * 停止定时器
	 */
	private void stopTimer() {
		// Cancelling the Timer drops its pending tasks; both fields are set to null so startTimer
		// builds fresh objects next time.
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}

		if (null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	/**
	 * Used when no bank password is stored: shows the input dialog, and on OK with the form still
	 * valid posts the login token and the MD5 of the entered text to setbankpasswd.
	 */
	private void initDialog(){
		 
		customDialog = new CustomDialog1(this, R.style.mystyle, R.layout.customdialog);
			inputDialogListener = new InputDialogListener() {
				
				@Override
				public void onOK(final String text) {
					//密码输入提交按钮(setbankpasswd)
					if(isValidInput()){
						DialogUtils.showProgressDialog(ByAddCodeAddCardActivity.this, "正在提交...");
					String  url ="https://api.oilapp.example/api/bank/setbankpasswd";
					RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
					StringRequest stringRequest = new StringRequest( Request.Method.POST, url,
			           	    new Response.Listener<String>() {
			                       @Override
			                       public void onResponse(String response) {
			                           Log.e("TAG", "response ->===================================================== " + response);
			                           try {
			                               JSONObject jsonObject = new JSONObject(response);
			                              NewBean newbean = new NewBean();
			                              newbean.newcode = jsonObject
												.getString("code");
			                              newbean.newMessage=jsonObject
			                            		  .getString("message");
			                               //设置密码成功
			                            	if(newbean.newcode.equals("0")){
			                            		DialogUtils.closeProgressDialog();
			                            		// On success the entered password text is kept in
			                            		// AppGlobal for the next screen, and this screen
			                            		// finishes so that Back does not return to it.
			                            		appGlobal.setAddCardNumberCode(text);
			                            		Toast.makeText(ByAddCodeAddCardActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
			                            		startActivity(new Intent(ByAddCodeAddCardActivity.this, AddBankCardActivity.class));
			                            		finish();
			                            	}else{
			                            		DialogUtils.closeProgressDialog();
				                            	Toast.makeText(ByAddCodeAddCardActivity.this, newbean.newMessage, Toast.LENGTH_SHORT).show();
			                            	}
			                           } catch (JSONException e) {
			                        	   Toast.makeText(ByAddCodeAddCardActivity.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
			                               e.printStackTrace();
			                           }
			                       }
			                   }, new Response.ErrorListener() {
			                       @Override
			                       public void onErrorResponse(VolleyError error) {
			                           Log.e("TAG", error.getMessage(), error);
			                           DialogUtils.closeProgressDialog();
			                           Toast.makeText(ByAddCodeAddCardActivity.this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
			                       }
			                   }) {
			                          @Override
						protected Map<String, String> getParams() {
			                       Map<String, String> map = new HashMap<String, String>(); 
			                       map.put("token", token );
			                       // The password field carries Util.getMD5 of the entered text
			                       // rather than the text itself.
			                       map.put("bank_passwd", Util.getMD5(text));
			                       Util.getMD5(text);
			                       return map;
			                   }
			               };
			               stringRequest.setShouldCache(false);
			               requestQueue.add(stringRequest);
					}
				}
			};
			customDialog.setListener(inputDialogListener);
			customDialog.show();

	}

	/**
	 * Posts the phone number and entered code for a server check; code "0" closes the progress
	 * dialog and hands over to panduan, and any other code shows the server's message.
	 */
	public void SubmitCode() {
		DialogUtils.showProgressDialog(ByAddCodeAddCardActivity.this, "请稍后...");
		String url="https://api.oilapp.example/api/common/checksms";
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest( Request.Method.POST, url,
           	    new Response.Listener<String>() {
                       @Override
                       public void onResponse(String response) {
                           Log.e("TAG", "response ->===================================================== " + response);
                           try {
                               JSONObject jsonObject = new JSONObject(response);
                              NewBean newbean = new NewBean();
                              newbean.newcode = jsonObject
									.getString("code");
                              newbean.newMessage=jsonObject
                            		  .getString("message");
                               //验证码校验成功
                            	if(newbean.newcode.equals("0")){
                            		DialogUtils.closeProgressDialog();
                            		panduan();
                            	}else{
                            		DialogUtils.closeProgressDialog();
	                            	Toast.makeText(ByAddCodeAddCardActivity.this, newbean.newMessage, Toast.LENGTH_SHORT).show();
                            	}
                           } catch (JSONException e) {
                        	   DialogUtils.closeProgressDialog();
                        	   Toast.makeText(ByAddCodeAddCardActivity.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
                               e.printStackTrace();
                           }
                       }
                   }, new Response.ErrorListener() {
                       @Override
                       public void onErrorResponse(VolleyError error) {
                           Log.e("TAG", error.getMessage(), error);
                           DialogUtils.closeProgressDialog();
                           Toast.makeText(ByAddCodeAddCardActivity.this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                       }
                   }) {
                          @Override
			protected Map<String, String> getParams() {
                       Map<String, String> map = new HashMap<String, String>(); 
                       map.put("phone", edtPhoneNumber.getText().toString());
                       map.put("code", edtCode.getText().toString());
                       return map;
                   }
               };
               stringRequest.setShouldCache(false);
               requestQueue.add(stringRequest);
	}
	//检查用户是否有银行卡密码
	private void panduan(){
		// Chooses the password dialog from "issetbankpassword" in the "loginok" preferences: only
		// the exact string "true" opens the checking dialog, and anything else, including a
		// missing entry read as empty, goes to initDialog.
		SharedPreferences prefs3 = getSharedPreferences("loginok",
                Context.MODE_PRIVATE);
		//是否已设置银行卡密码
		String flag = prefs3.getString("issetbankpassword", "");
		if(flag.equals("true")){
			customDialog = new CustomDialog1(this, R.style.mystyle, R.layout.customdialog);
			inputDialogListener = new InputDialogListener() {
				
				@Override
				public void onOK(final String text) {
					//密码输入提交按钮(checking)			
					String url="https://api.oilapp.example/api/bank/checking";
					// Same token and MD5 form as in initDialog, but sent to the bank checking
					// endpoint instead of setbankpasswd.
					RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
					StringRequest stringRequest = new StringRequest( Request.Method.POST, url,
			           	    new Response.Listener<String>() {
			                       @Override
			                       public void onResponse(String response) {
			                           Log.e("TAG", "response ->===================================================== " + response);
			                           try {
			                               JSONObject jsonObject = new JSONObject(response);
			                              NewBean newbean = new NewBean();
			                              newbean.newcode = jsonObject
												.getString("code");
			                              newbean.newMessage=jsonObject
			                            		  .getString("message");
			                               //密码校验成功
			                            	if(newbean.newcode.equals("0")){
			                            		DialogUtils.closeProgressDialog();
			                            		// A passing check stores the entered text in
			                            		// AppGlobal, opens AddBankCardActivity and closes
			                            		// this screen.
			                            		appGlobal.setAddCardNumberCode(text);
			                            		startActivity(new Intent(ByAddCodeAddCardActivity.this, AddBankCardActivity.class));
			                            		finish();
			                            	}else{
			                            		DialogUtils.closeProgressDialog();
				                            	Toast.makeText(ByAddCodeAddCardActivity.this, newbean.newMessage, Toast.LENGTH_SHORT).show();
			                            	}
			                           } catch (JSONException e) {
			                        	   Toast.makeText(ByAddCodeAddCardActivity.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
			                               e.printStackTrace();
			                           }
			                       }
			                   }, new Response.ErrorListener() {
			                       @Override
			                       public void onErrorResponse(VolleyError error) {
			                           Log.e("TAG", error.getMessage(), error);
			                           DialogUtils.closeProgressDialog();
			                           Toast.makeText(ByAddCodeAddCardActivity.this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
			                       }
			                   }) {
			                          @Override
						protected Map<String, String> getParams() {
			                       Map<String, String> map = new HashMap<String, String>(); 
			                       map.put("token", token );
			                       map.put("bank_passwd", Util.getMD5(text));
			                       Util.getMD5(text);
			                       return map;
			                   }
			               };
			               stringRequest.setShouldCache(false);
			               requestQueue.add(stringRequest);
				}
			};
			customDialog.setListener(inputDialogListener);
			customDialog.show();
		}else{
			initDialog();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the global tab id to 1 before finishing; other keys return false, so this
		// method does not consume them.
		boolean res =false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是按下的回退键
			((AppGlobal)getApplicationContext()).setTabId(1);
			finish();
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * Reports pause and resume of this screen to Umeng analytics, paired with the call in
	 * onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}
}
