/*
 * Side menu screen that sends the user on to the app's other screens. onCreate reads the login
 * token and shapes the menu around it. With a token it shows the stored phone number, disables the
 * avatar and calls point to fetch unread messages. Without one it shows a login prompt and hides
 * the logout button. onClick dispatches every registered item by view id. Logout clears the state
 * held in AppGlobal and the saved preferences, then returns to MainActivity. Login is started for
 * a result with LEFTACTIVITY, and onActivityResult closes this menu when that login succeeds.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.CardListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftActivity extends Activity implements View.OnClickListener {

	private JSONObject mLoginedJsonObject = null;
	private CardListBean cardListBean = new CardListBean();
	LinearLayout message_center, share, search, calculator, wallet, coupon,
			password_change, help, aboutUs, card_manage, back_leftActivity,accountSatety;
	Button TClogin;
	/**
	 * Request code for the login screen, matched in onActivityResult.
	 */
	public static final int LEFTACTIVITY = 112;
	Boolean Flag;
	SharedPreferences sh;
	String proId, tel;
	ImageView message_point;
	String token;
	private JSONObject json1;
	ImageView touxiang;
	TextView denglyoujingxi;
	AppGlobal appGlobal;
	public static final int CALL_NEWS_ACTIVITY = 2;
	TextView xiugaimima;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leftactivity);

		token = getSharedPreferences("loginok", Context.MODE_PRIVATE).getString("logintoken", "");

		message_center = (LinearLayout) findViewById(R.id.message_center);
		share = (LinearLayout) findViewById(R.id.share);
		search = (LinearLayout) findViewById(R.id.search);
		calculator = (LinearLayout) findViewById(R.id.calculator);
		wallet = (LinearLayout) findViewById(R.id.wallet);
		coupon = (LinearLayout) findViewById(R.id.coupon);
		password_change = (LinearLayout) findViewById(R.id.password_change);
		help = (LinearLayout) findViewById(R.id.help);
		aboutUs = (LinearLayout) findViewById(R.id.aboutUs);
		card_manage = (LinearLayout) findViewById(R.id.card_manager);
		TClogin = (Button) findViewById(R.id.TClogin);
		message_point = (ImageView) findViewById(R.id.message_point);
		back_leftActivity = (LinearLayout) findViewById(R.id.back_leftActivity);
		accountSatety = (LinearLayout) findViewById(R.id.accountSafety);
		touxiang = (ImageView) findViewById(R.id.touxiang);
		denglyoujingxi = (TextView) findViewById(R.id.dengluyoujingxi);
		xiugaimima = (TextView) findViewById(R.id.xiugaimima);

		// The label changes together with the password_change branch in onClick, which opens the
		// no-login flow when the token is empty.
		if (token.equals("")) {
			xiugaimima.setText("忘记密码");
		}
		back_leftActivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		touxiang.setOnClickListener(this);
		message_center.setOnClickListener(this);
		share.setOnClickListener(this);
		search.setOnClickListener(this);
		calculator.setOnClickListener(this);
		wallet.setOnClickListener(this);
		coupon.setOnClickListener(this);
		password_change.setOnClickListener(this);
		help.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		card_manage.setOnClickListener(this);
		accountSatety.setOnClickListener(this);
		TClogin.setOnClickListener(this);

		appGlobal = (AppGlobal) getApplicationContext();
		// Order of choice: the current city id if a city name is set, else the default city if its
		// name is non-empty, else the fixed value.
		if (appGlobal.getCityName() == null) {
			if (appGlobal.getDefaultCityName().equals("")) {
				// 默认为北京
				proId = "110000";
			} else {
				proId = appGlobal.getDefaultCity();
			}
		} else {
			proId = appGlobal.getCityId();
		}
		// Same test as token.equals("") above, read the other way round.
		if (!token.isEmpty()) {
			sh = getSharedPreferences("loginok", Context.MODE_PRIVATE);
			tel = sh.getString("tel", "");
			denglyoujingxi.setText(tel);
			Log.d("tel-------------", tel);
			touxiang.setImageResource(R.mipmap.logo);
			touxiang.setEnabled(false);
			// Unread messages are looked up only when a token exists, because point sends that
			// token.
			point();
		} else {

			denglyoujingxi.setText("登录有惊喜");
			// No one is logged in, so there is nothing to log out of.
			TClogin.setVisibility(View.GONE);
			touxiang.setEnabled(true);

		}
		
	}

	/**
	 * Posts the token to the message endpoint and shows the unread dot when the code is "0" and
	 * data is non-empty text. A parse failure is only printed, and a network error is ignored. In
	 * either case the dot's visibility stays as it was.
	 */
	private void point() {
		String url = "https://api.fuelservice.example/api/message/newlist";
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TAG",
								"response ->weiduxiaoxi============================= "
										+ response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String code = jsonObject.getString("code");
							// A missing "data" field throws here even when the code is "0", so the
							// dot stays unchanged.
							String data = jsonObject.getString("data");

							if (code.equals("0")) {
								if (!data.equals("")) {
									message_point.setVisibility(View.VISIBLE);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);

				return map;
			}
		};
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.touxiang:
			startActivityForResult(new Intent(LeftActivity.this,
					LoginActivity.class), LEFTACTIVITY);

			break;
		case R.id.message_center:
			startActivity(new Intent(LeftActivity.this,
					Message_CenterActivity.class));
			break;
		case R.id.share:
			// Share is not available, so it shows a notice dialog. setContentView comes after show
			// because AlertDialog installs its own layout when first shown, which would replace a
			// view set earlier.
			View v1 = View.inflate(LeftActivity.this, R.layout.warn, null);
			final TextView knowText = (TextView) v1.findViewById(R.id.know);
			TextView tixing = (TextView) v1.findViewById(R.id.tixing);
			tixing.setText("抱歉 此功能暂未开通");

			final AlertDialog alertDialog = new AlertDialog.Builder(
					LeftActivity.this).create();
			alertDialog.show();
			alertDialog.setContentView(v1);

			knowText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					alertDialog.dismiss();
				}
			});

			break;
		case R.id.search:
			startActivity(new Intent(LeftActivity.this,
					OilStorageListActivity.class));
			break;
		case R.id.calculator:
			startActivity(new Intent(LeftActivity.this,
					CalculatorActivity.class));
			break;
		case R.id.wallet:
			startActivity(new Intent(LeftActivity.this, WalletActivity.class));
			break;
		case R.id.coupon:
			// Clears this AppGlobal flag before the coupon screen opens.
			appGlobal.setChecket(false);
			startActivity(new Intent(LeftActivity.this, CouponActivity.class));
			break;
		case R.id.card_manager:
			startActivity(new Intent(LeftActivity.this,
					CardBankListActivity.class));
			break;
		case R.id.accountSafety:
			startActivity(new Intent(LeftActivity.this, AccountSafety.class));
			break;
		case R.id.password_change:
			// Either way the menu closes afterwards, unlike most other items, which keep it on the
			// back stack.
			if (token.equals("")) {
				startActivity(new Intent(LeftActivity.this,
						ForgetPasswordNoLoginActivity.class));
			} else {
				startActivity(new Intent(LeftActivity.this,
						ForgetPasswordSelect.class));
			}

			finish();
			break;
		case R.id.help:
			intent = new Intent(LeftActivity.this, WebView_HelpActivity.class);
			intent.putExtra("helpBean", "http://weixin.fuelservice.example/app/help/index.html");
			intent.putExtra("title", "帮助");
			startActivity(intent);
			break;
		case R.id.aboutUs:
			startActivity(new Intent(LeftActivity.this, AboutUsActivity.class));
			break;
		case R.id.TClogin:
			// Logout resets the shared global state (token, account, city and oil list) so that
			// other screens see a signed-out app.
			appGlobal.setHomeBack(true);
			appGlobal.setOilLists(new ArrayList<>());
			appGlobal.setToken("");
			appGlobal.setAccountId("");
			appGlobal.setCityId("");

			// This local sh hides the field of the same name; commit writes synchronously, so the
			// cleared token is saved before MainActivity starts.
			SharedPreferences sh = getSharedPreferences("loginok", MODE_PRIVATE);
			SharedPreferences.Editor editor = sh.edit();
			editor.putString("logintoken", "");
			editor.putString("tel", "");
			editor.commit();

			denglyoujingxi.setText("登录有惊喜");
			Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
			// Puts the menu into the same state as the logged-out branch of onCreate, with the
			// unread dot also hidden.
			touxiang.setImageResource(R.drawable.head);
			TClogin.setVisibility(View.GONE);
			message_point.setVisibility(View.GONE);
			touxiang.setEnabled(true);
			Intent intent1 = new Intent();
			intent1.setClass(LeftActivity.this, MainActivity.class);
			// With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
			// this menu included, are finished.
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);

			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// super.onBackPressed finishes the activity, and the flag is set afterwards in AppGlobal
		// for other screens to read.
		appGlobal.setHomeBack(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed login leaves the menu open, and only a RESULT_OK from the
		// LEFTACTIVITY request closes it.
		if (requestCode == LEFTACTIVITY && resultCode == RESULT_OK) {
			Log.e("TAG", "登录界面销毁后跳转============================= ");
			finish();
		}
	}
}
