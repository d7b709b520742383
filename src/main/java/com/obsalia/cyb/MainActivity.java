/*
 * Hosts the home screen. On creation it reads the saved login token: with a token it asks the
 * server for the home city, and without one it starts a location lookup. It then shows a tab
 * fragment, checks for a newer app version and fetches an advertisement image. Bottom-tab clicks
 * go through gotoPage, which swaps the home fragment into the tab content or opens another screen,
 * sending users without a token to login for two tabs. The fields array and token and the shared
 * AppGlobal state link the network replies, onActivityResult and onRestart, which choose between a
 * new location lookup and redisplaying the home fragment.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.application.TNetworkState;
import com.obsalia.bean.OilListBean;
import com.obsalia.service.UpdateService;
import com.obsalia.utils.CustomDialog;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.ExampleUtil;
import com.obsalia.utils.TPublic;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

	/**
	 * Request codes matched in onActivityResult; within this class only codes 1 and 3 are passed
	 * to startActivityForResult.
	 */
	public static final int CALL_FIRST_RUN_ACTIVITY = 1;
	public static final int CALL_CHOOSECITY_ACTIVITY = 3;
	public static final int CALL_CHUYOU_ACTIVITY = 5;
	public static final int CALL_ACCOUNT_ACTIVITY = 6;

	/**
	 * Registered in goOn and unregistered in onDestroy; it keeps the offline banner in step with
	 * network broadcasts.
	 */
	private NetworkStateChangeBroadcastReciver netStateReciver = null;
	LinearLayout layout_main;
	/**
	 * An empty string means not logged in. The token is re-read in onResume, so a login finished
	 * in another screen counts at the next tab click. It is sent as a POST field by homeinfo and
	 * inits.
	 */
	private String token;
	private AppGlobal appGlobal;

	SharedPreferences sharedPreferences;

	private TabHost tabHost;
	private ImageView imgHome;
	private RelativeLayout imgAccount, imgCardId, imgAbout;
	private TextView txt_choosecity;
	private TextView btn_choosecity;
	/**
	 * Endpoint for the advertisement request built in inits.
	 */
	private String url_gg = "https://api.fuelstore.example/api/home/showavg";
	private ImageView btnCeHua;
	private TextView txtSplashInfo;
	/**
	 * Holds the city list from the last good homeinfo reply and starts empty. While it stays
	 * empty, onActivityResult and onRestart run a location lookup instead of showing the home
	 * fragment.
	 */
	JSONArray array = new JSONArray();
	/**
	 * Static, so it is shared by every instance. It is true only during the two-second window
	 * after a first back press.
	 */
	private static Boolean isExit = false;
	private ImageView imageView_show, imageView_gg;
	private LinearLayout linearlayout_add_g;
	/**
	 * Set to true in onResume and to false in onPause; it is public so other code can tell whether
	 * this screen is visible.
	 */
	public static boolean isForeground = false;
	/**
	 * KEY_MESSAGE, KEY_EXTRAS and KEY_TITLE name intent extras, and MessageReceiver also uses the
	 * first two as line labels.
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
	public static final String MESSAGE_RECEIVED_ACTION = "com.obsalia.cyb.MESSAGE_RECEIVED_ACTION";
	public static MainActivity activity;

	private MessageReceiver mMessageReceiver;
	private ImageView img_down;
	private LinearLayout linearlayout_gg;
	/**
	 * Click-through link taken from the url field of the advertisement reply; the image click
	 * passes it to GgActivity.
	 */
	private String url;

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * txtSplashInfo is looked up before goOn runs because checkNetworkState, called inside goOn,
	 * writes to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The Application object holds city, tab and flag state shared between screens; the flag
		// is reset here so onRestart does not act on an old value.
		appGlobal = (AppGlobal) getApplicationContext();
		appGlobal.setcHuyouFlag(false);
		sharedPreferences = getSharedPreferences("loginok", Context.MODE_PRIVATE);
		token = sharedPreferences.getString("logintoken", "");
		layout_main = (LinearLayout) findViewById(R.id.layout_main);
		linearlayout_add_g = (LinearLayout) findViewById(R.id.linearlayout_add_g);
		img_down = (ImageView) findViewById(R.id.img_down);
		txt_choosecity = (TextView) findViewById(R.id.txt_choosecity);
		btn_choosecity = (TextView) findViewById(R.id.btn_choosecity);
		imageView_show = (ImageView) findViewById(R.id.imageView_show);
		btnCeHua = (ImageView) findViewById(R.id.btnCeHua);
		imageView_gg = (ImageView) findViewById(R.id.imageView_gg);

		Log.e("", "response ->==?>>>>>===================== "+appGlobal.getCityName());
		Log.e("", "response ->2==?>>>>>===================== "+appGlobal.getCityId());
		
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		appGlobal.setSp(sp);

			// Without a token the city row is disabled and its arrow hidden, a location lookup
			// fills the city label and the tab is shown at once. With a token, the tab is shown
			// from homeinfo's callbacks instead.
			if (token.equals("")) {
				img_down.setVisibility(View.INVISIBLE);
				layout_main.setEnabled(false);
				BaiduLocation();
				// A caller can open a chosen tab through the "tabid" extra; the home tab is the
				// default.
				int tabid = getIntent().getIntExtra("tabid", R.id.imgHome);
				gotoPage(tabid);//首页
			} else {
				homeinfo();
			}

		// A city kept in AppGlobal from earlier is shown before any reply arrives.
		if(appGlobal.getCityName() != null){
			btn_choosecity.setText(appGlobal.getCityName());
			String cityCode = appGlobal.getCityId();
		}

		txtSplashInfo = (TextView) findViewById(R.id.txtSplashInfo);
		linearlayout_gg = (LinearLayout) findViewById(R.id.linearlayout_gg);
		txtSplashInfo.setVisibility(ViewGroup.GONE);

		// The network check also updates the offline banner. The chooser is started with code 3 so
		// that onActivityResult handles the choice.
		layout_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkNetworkState(MainActivity.this)) {
					Toast.makeText(MainActivity.this, "网络连接不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 跳转到选择城市
				startActivityForResult(new Intent(MainActivity.this,ChoseCityActivity.class), CALL_CHOOSECITY_ACTIVITY);

			}
		});

		imageView_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!("".equals(url))) {
					Intent intent = new Intent(MainActivity.this,
							GgActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});

		btnCeHua.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						LeftActivity.class);
				startActivity(intent);
			}
		});
		// Hides the advertisement bar for this screen only; nothing records that it was closed.
		imageView_gg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linearlayout_gg.setVisibility(View.GONE);
			}
		});

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgAccount = (RelativeLayout) findViewById(R.id.imgAccount);
		imgCardId = (RelativeLayout) findViewById(R.id.imgCardId);
		imgAbout = (RelativeLayout) findViewById(R.id.imgAbout);
		
		// One listener serves all four tabs, and gotoPage dispatches on the clicked view's id.
		TabOnClickListener tabClick = new TabOnClickListener();
		imgHome.setOnClickListener(tabClick);
		imgAccount.setOnClickListener(tabClick);
		imgCardId.setOnClickListener(tabClick);
		imgAbout.setOnClickListener(tabClick);

		// Only a RESULT_OK return clears the first-run flag in onActivityResult, so backing out of
		// FirstRunActivity shows it again on the next launch.
		if (appGlobal.isFirstRun()) {// 首次运行App，让用户先了解App，后开始使用
			startActivityForResult( new Intent(this, FirstRunActivity.class), CALL_FIRST_RUN_ACTIVITY);
		}

		// 初始化操作（第一步初始化）
		goOn();
		// 广告图片
		inits();
	}

	/**
	 * 获取首页城市信息
	 */
	private void homeinfo() {
		String url = "https://api.fuelstore.example/api/home/homeinfo";
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.i("TAGg", "response ->0000==================================== "
								+ result);
				if (result == null) {
					DialogUtils.closeProgressDialog();
					Toast.makeText(MainActivity.this, "请求失败，可尝试重新操作",Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// getString throws when "status" is missing, and the catch below handles
						// that like any other parse failure.
						if (!json.getString("status").equals("success")) {
							Toast.makeText(MainActivity.this, "返回数据非法",Toast.LENGTH_LONG).show();
						} else if ("0".equals(json.optString("code"))) {
							JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
							String city_name = null;
							String city_code = null;
							// Each pass overwrites both locals, so after the loop they hold the
							// last entry. For a two-entry list, the second entry's city_name and
							// area_code are used.
							for (int i = 0; i < jsonArray.length(); i++) {
								OilListBean bean = new OilListBean();
								JSONObject jsonObject1 = jsonArray.getJSONObject(i);
								city_code = jsonObject1.optString("area_code");
								city_name = jsonObject1.optString("city_name");
							}
							array = jsonArray;
							// An empty list means no home city: a location lookup fills the label
							// and the city row is disabled. Otherwise the city is shown, the row
							// enabled and the city stored in AppGlobal.
							if (jsonArray.length() == 0) {
								BaiduLocation();
								img_down.setVisibility(View.INVISIBLE);
								layout_main.setEnabled(false);
							} else {
								btn_choosecity.setText(city_name);
								layout_main.setEnabled(true);
								appGlobal.setCityName(city_name);
								appGlobal.setCityId(city_code);
							}
						} else {
							DialogUtils.closeProgressDialog();
							Toast.makeText(MainActivity.this, "解析数据失败",Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						// The message includes the exception text. Execution still falls through
						// to show the tab.
						DialogUtils.closeProgressDialog();
						System.out.println(result);
						Toast.makeText(MainActivity.this,"返回数据解析失败"+ e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
					// 设定首页
					int tabid = getIntent().getIntExtra("tabid",R.id.imgHome);
					// Runs for every non-null body, whether parsing succeeded or not, so the
					// screen gets a fragment even when the city could not be read.
					gotoPage(tabid);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtils.closeProgressDialog();
				Log.e("", error.getMessage(), error);
				// The tab is shown all the same, as after any reply.
				gotoPage(getIntent().getIntExtra("tabid",R.id.imgHome));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				return map;
			}
		};
		// With caching off, each call reaches the server instead of reusing an earlier reply.
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}

	/**
	 * 百度定位
	 */
	private void BaiduLocation() {
		// A new client is created and started on each call. setIsNeedAddress(true) asks the SDK to
		// resolve an address, and the listener writes its province part into the city label.
		LocationClient mLocationClient = new LocationClient(
				getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		BDLocationListener mLocationListener;
		// 注册位置监听器
		mLocationListener = new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {

				String cityName = location.getProvince();
				btn_choosecity.setText(cityName);

			}
		};
		mLocationClient.registerLocationListener(mLocationListener);
		mLocationClient.start();
	}
	
	/**
	 * 广告图片初始化操作
	 */
	private void inits() {

		// POSTs the token with logintype "app". When status is success and code is "0", the
		// reply's url and img are stored and the bar is shown.
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url_gg, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.e("", "response ->==?>>>>>===================== "
						+ result);
				String image = "";
				String status = "";
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						status = json.getString("status");
						// display runs for any success status, so when the code is not "0" it is
						// called with image still empty.
						if (status.equals("success")) {
							if ("0".equals(json.optString("code"))) {
								JSONObject jsonObject = json.getJSONObject("data");
								url = jsonObject.optString("url");
								image = jsonObject.optString("img");
								linearlayout_gg.setVisibility(View.VISIBLE);
								linearlayout_gg.setClickable(true);
							}
							BitmapUtils bitmapUtils = new BitmapUtils(MainActivity.this);
							Log.e("","response ->==?>>>>>===================== "
											+ image);
							bitmapUtils.display(imageView_show, image);
						} else {

							// A non-success status hides the bar. A JSON error above skips both
							// branches and leaves the bar as it was.
							linearlayout_gg.setVisibility(View.GONE);
						}

					} catch (Exception e) {
					}
		
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged, and the bar keeps its current visibility.
				Log.e("", error.getMessage(), error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				map.put("logintype", "app");

				return map;
			}
		};
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);

	}

	// 首页
	public void gotoDefaultPage() {
		// Replaces any fragment in the tab content. commitAllowingStateLoss lets this run from
		// network callbacks even after the activity state is saved, where commit would throw.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new MainDefaultTabFragment()).commitAllowingStateLoss();
	}

	// 重写 Tab事件，来显示自定义 Fragment
	private void gotoPage(int tabId) {

		// Ids not listed here do nothing. The account and about tabs need a token and go to
		// LoginActivity without one; the card tab opens without a login check.
		switch (tabId) {
		case R.id.imgHome:
			gotoDefaultPage();// 首页
			break;
		case R.id.imgAccount:
			// 未登录的情况下，跳转到登陆界面
			if (token.equals("")) {
				Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(intent);
				return;
			}
            //已经储油
			if(null == appGlobal.getOilLists()){
				Toast.makeText(MainActivity.this, "您还没有储油",Toast.LENGTH_SHORT).show();
			}else if (appGlobal.getOilLists().size() > 0){
				startActivity(new Intent(MainActivity.this,BillSettlement.class));
			}else{
				Toast.makeText(MainActivity.this, "您还没有储油，或您不是月结用户",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imgCardId:
			// 加油卡充值
			Intent intentC = new Intent(getApplicationContext(),CardRechargeActivity.class);
			startActivity(intentC);
			break;
		case R.id.imgAbout:
			// 未登录的情况下，跳转到登陆界面
			if (token.equals("")) {
				Intent intentN = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(intentN);
				return;
			}
			// 跳转到钱包
			Intent intentD = new Intent(getApplicationContext(),
					WalletActivity.class);
			startActivity(intentD);
			
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled child activity changes nothing here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CALL_FIRST_RUN_ACTIVITY:
				appGlobal.setFirstRun(false);
				break;
			case CALL_CHOOSECITY_ACTIVITY:
				// 设置完城市后，跳转首页
				if (!appGlobal.getCityName().equals("")) {
					 Log.d("arraya",""+array.length());
					// array holds the list from homeinfo. Without it, a location lookup refills
					// the label; with it, the home fragment is rebuilt and the chosen name shown.
					if (array.length() == 0) {
						BaiduLocation();
					} else {
						gotoDefaultPage();
						TextView btn_choosecity = (TextView) findViewById(R.id.btn_choosecity);
						btn_choosecity.setText(appGlobal.getCityName());
					}
				}
				break;
			case CALL_CHUYOU_ACTIVITY:
				// Returns to the home fragment only when the flag is clear and the user is logged
				// in.
				if (!appGlobal.getcHuyouFlag() && !token.equals("")) {
					gotoDefaultPage();
				}
				break;
			case CALL_ACCOUNT_ACTIVITY:
				if (!token.equals("")) {
					gotoDefaultPage();
				}
				break;
			}
		}
	}

	private void goOn() {// 业务处理

		// 网络监听相关注册
		IntentFilter intentFilter = new IntentFilter();
		// The action string must match whatever sends the network broadcast. A receiver registered
		// without a handler runs on the main thread, so it can touch views.
		intentFilter.addAction("com.buddy.action.broadcast.checknet");
		netStateReciver = new NetworkStateChangeBroadcastReciver();
		registerReceiver(netStateReciver, intentFilter);

		// Besides returning availability, this call resets or sets the banner and, when online,
		// calls TPublic.addData.
		if (checkNetworkState(this)) {

			PackageInfo pi;
			try {
				// The version request is built inside this try, so a failed package lookup skips
				// the update check.
				pi = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
				String versionCode = pi.versionName;
				DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0;
					}
				};

				RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
				StringRequest stringRequest = new StringRequest(
						Request.Method.POST,
						"https://api.fuelstore.example/api/home/version",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.e("TAG",
										"response ->gengxin============================= "
												+ response);
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									// getString throws for a missing "code", "data", "version" or
									// "update_url". The catch then logs it and no dialog appears.
									String code = jsonObject.getString("code");
									JSONObject jsData = jsonObject
											.getJSONObject("data");
									if (code.equals("0")) {
										String version = jsData
												.getString("version");

										final String versonurl = jsData
												.getString("update_url");
										// The update button starts UpdateService with the download
										// URL and finishes this screen. Cancel ends the whole
										// process.
										if (version.equals("true")) {
											CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
											builder.setTitle("为了您更好的体验，请更新版本").setMessage("注意！更新过程中切勿再次点击“立即更新”")  
											.setPositiveButton("立即更新",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															Intent updateIntent = new Intent(
																	MainActivity.this,
																	UpdateService.class);
															updateIntent.putExtra("app_name", "储油宝");
															updateIntent.putExtra("down_url", versonurl);
															startService(updateIntent);
															dialog.dismiss();
															MainActivity.this.finish();
														}
													}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															System.exit(0);
														}
													});
											builder.create().show();
											builder.setCancelable(false);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {
							// Errors are ignored, so when the request fails the app carries on
							// without an update prompt.
							public void onErrorResponse(VolleyError error) {
							}
						}) {
					protected Map<String, String> getParams() {
						Map<String, String> map = new HashMap<String, String>();
						// The form fields send the platform name and a version number for the
						// server to compare.
						map.put("type", "android");
						map.put("version", "17");
						return map;
					}
				};
				stringRequest.setShouldCache(false);
				requestQueue.add(stringRequest);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		} else {
			Toast.makeText(this, "当前未连接网络，请连接网络后再继续使用",Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in goOn.
		if (netStateReciver != null) {
			this.unregisterReceiver(netStateReciver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this); // 必须调用
	}

	/**
	 * Must not run before txtSplashInfo is assigned. When online it clears and hides the banner;
	 * when offline it shows red warning text. The boolean it returns gates the city chooser and
	 * the update check.
	 */
	private boolean checkNetworkState(Context c) {
		boolean flag = false;

		if (TNetworkState.isNetworkAvailable(c)) {
			flag = true;
			txtSplashInfo.setVisibility(ViewGroup.GONE);
			// 0 as an ARGB colour is fully transparent.
			txtSplashInfo.setTextColor(0);
			txtSplashInfo.setText("");
			TPublic.addData(this, 0, 0, 0, 0, appGlobal);
		} else {
			txtSplashInfo.setVisibility(ViewGroup.VISIBLE);
			txtSplashInfo.setTextColor(Color.RED);
			txtSplashInfo.setText("网络连接不可用");
		}

		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onRestart runs before this, so the flag is cleared only after onRestart has acted on it.
		// The token is refreshed here for the next tab click.
		appGlobal.setcHuyouFlag(false);
		isForeground = true;
		token = sharedPreferences.getString("logintoken", "");
		int tabid = appGlobal.getTabId();
		MobclickAgent.onResume(this);// 必须调用
	}

	/**
	 * 监听返回--是否退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each back press first cancels every notification this app has posted, then goes to the
		// double-press check.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}
	
	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// The first press sets isExit and schedules a reset after 2000 ms on the Timer's own
		// thread. A press at t=0 and another at t=1.5 s exits. If the second press comes at t=2.5
		// s, the flag has been reset, so it only shows the toast again.
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			// The result is set before finish so that a calling activity receives RESULT_OK before
			// the process ends.
			setResult(RESULT_OK);
			finish();
			System.exit(0);
		}
	}

	private class NetworkStateChangeBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.buddy.action.broadcast.checknet")) {
				// A missing extra defaults to false, so such a broadcast is treated as a
				// disconnection.
				boolean flag = intent.getBooleanExtra(
						"networkState", false);
				if (flag == true) {
					txtSplashInfo.setTextColor(0);
					txtSplashInfo.setText("");
					txtSplashInfo.setVisibility(ViewGroup.GONE);
					Toast.makeText(MainActivity.this, "网络已经连接", Toast.LENGTH_SHORT).show();
				} else {
					txtSplashInfo.setVisibility(ViewGroup.VISIBLE);
					txtSplashInfo.setTextColor(Color.RED);
					txtSplashInfo.setText("网络连接不可用");
					Toast.makeText(MainActivity.this, "网络断开连接", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}


	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000 places this receiver early among receivers of an ordered broadcast.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	// 判断更新服务是否在运行
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service and matches the exact class-name string; the first match
		// returns true.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obsalia.cyb.utils.UpdateService".equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 接收广播
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				// Builds one line per field. For message "hi" and extras "{}", the text is
				// "message : hi\nextras : {}\n"; the extras line is added only when
				// ExampleUtil.isEmpty rejects extras.
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}

	private void setCostomMsg(String msg) {
	}

	@Override
	public Resources getResources() {
		// Runs on every resource lookup and writes scale 1.0 into the shared Resources each time,
		// so text ignores the user's font-size setting.
		Resources res = super.getResources();
		Configuration config = new Configuration();// 避免系统字体大小的影响
		config.fontScale = 1.0f;
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	// 选择完城市跳转页面
	@Override
	protected void onRestart() {
		super.onRestart();
		// When the flag is set and no city list is held, a location lookup runs and the flag stays
		// set here, though onResume clears it next. When a list is held, both labels and the home
		// fragment are refreshed.
		if(appGlobal.getcHuyouFlag()){
			if (array.length() == 0) {
				BaiduLocation();
			} else {
				btn_choosecity.setText(appGlobal.getCityName());
				txt_choosecity.setText(appGlobal.getCityId());
				gotoDefaultPage();// 首页
				appGlobal.setcHuyouFlag(false);
			}
		}else if(appGlobal.getHomeBack()){
			gotoDefaultPage();// 首页
			appGlobal.setHomeBack(false);
		}
	}

	// 底部标签点击事件
	class TabOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Forwards the clicked view's id, so a click does something only if gotoPage handles
			// that id.
			gotoPage(v.getId());
		}
	}

}
