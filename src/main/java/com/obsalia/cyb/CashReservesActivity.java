/*
 * Sells stored fuel: it loads the product list for a city, lets the user pick an oil type, a
 * monthly quota and a period, shows the matching price, applies an optional coupon, then creates
 * an order and hands the returned charge to the payment SDK. The product response fills jsonArray,
 * and every picker handler reads from it, so nothing works until inits() has succeeded. The
 * selected oil type is cnt, the distinct sorted quotas are list_pers, and the current quota is
 * cntNum. The periods offered for that quota are listIntegers. Any change to the quota runs
 * onShow(), which rebuilds the periods and calls initSeekBar_2() to set ProductID and the price
 * temp that the order request sends.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pingplusplus.android.PaymentActivity;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.myadapter.CashPeriod_adapter;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.TPublic;
import com.obsalia.utils.ToastUtils;
import com.obsalia.utils.Util;
import com.obsalia.view.RangeSliderView;
import com.obsalia.view.RangeSliderView.OnSlideListener;
import com.unionpay.UPPayAssistEx;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 储油页
public class CashReservesActivity extends Activity implements
		OnSeekBarChangeListener, OnSlideListener {

	/**
	 * Request code for the city picker; its RESULT_OK reply resets the oil type and reloads
	 * products for the new city.
	 */
	private static final int CHOOSE_CITY = 0x78;
	/**
	 * Request code for the payment SDK's PaymentActivity; the reply carries pay_result in its
	 * extras.
	 */
	private static final int REQUEST_CODE_PAYMENT = 222;

	ImageView imag_wx;
	ImageView imag_alipay;
	private GridView crash_GV;
	private RangeSliderView rsv_show;
	private SeekBar sb_test;
	private CashPeriod_adapter crash_adapter;
	private LinearLayout Linear_crash;
	/**
	 * Index of the selected oil type in jsonArray, 0 to 4, set by the radio buttons and reset to 0
	 * after a city change.
	 */
	private int cnt;
	/**
	 * ProductOilIDList from the product response. Each entry has OilName, OilID and a ProductList
	 * whose items carry BaseQuotaPerMonth, Period, ProductID, PayMoney and prices. It is null
	 * until the first successful response.
	 */
	private JSONArray jsonArray;
 
	/**
	 * Litres array from the response's Scale object; only its length is logged.
	 */
	private JSONArray array2;
	private AppGlobal appGlobal;
	/**
	 * City code sent as the citycode parameter of the product request.
	 */
	private String proId;
	private Button btnSubmit, button_save_plus, button_save_reduce;
	private TextView textView2, txtChanceL, txtTimes, txtsave_total,
			totle_save, textView_tb;
	/**
	 * Product id of the entry matching the current quota and period, sent as product_id when
	 * ordering.
	 */
	private int ProductID;
	private String TradeNo;
	/**
	 * Period currently shown in txtTimes, taken from listIntegers.
	 */
	private int period_temp;
	private TextView txtyuan_market;
	private TextView txtyuan_cyb;
	private double prePrice_cyb;
	private RadioGroup rgOil;
	private ImageView mtitle_imgyhq;
	private RelativeLayout button_back_cash;
	private TextView btn_choosecity;
	private RelativeLayout layMyCouponsInfo;
	private PopupWindow popupWindow;
	private TextView txt_choosecity;
	/**
	 * Login token from the "loginok" preferences. An empty string means logged out; it is also
	 * cleared when the server reports an invalid token.
	 */
	private String token;
	private RadioButton txt1, txt2, txt3, txt4, txt5;
	
	/** 优惠券 */
	private TextView txtMeiYue, txtCoupon;

	/**
	 * coupon_sum from the home-info response, null until that reply arrives. "0" means no coupons,
	 * which hides the count.
	 */
	private String str_yhq;
	private View view;

	/**
	 * One map per matching product, with key "once" set to its quota. It is filled alongside
	 * listIntegers and shared with the grid adapter.
	 */
	private List<Map<String, Integer>> listOnce;

	/**
	 * 集合
	 */
	private List<Integer> listIntegers = new ArrayList<Integer>();
	/**
	 * Ends up as the same list object as listOneIntegers; initSeek1 assigns it.
	 */
	private List<Integer> newList;
	/**
	 * 升数集合
	 */
	private List<Integer> listOneIntegers = new ArrayList<Integer>();
	/**
	 * Distinct monthly quotas of the current oil type, sorted ascending once initSeek1 has run.
	 * Slider indexes map straight into it, and most handlers call get(0) or get(size-1), so it
	 * must not be empty.
	 */
	private List<Integer> list_pers = new ArrayList<Integer>();
	private String product_id;
	/**
	 * Product-list endpoint, posted with citycode.
	 */
	private String REQUEST_URL_CRASHCASHQUOTATION_CNT_OIL = "https://api.fuel-service.example/api/productmanage/getproduct";
	/**
	 * Home-info endpoint, posted with the token; its data.coupon_sum is the coupon count.
	 */
	private String url_yhq = "https://api.fuel-service.example/api/home/homeinfo";
	private String true_amount;
	private String order_amount;
	/**
	 * Payment channel ("wx", "upacp" or "alipay"), set by the popup row before confirmToPay.
	 * getParams reads it when the request is built.
	 */
	private String channel;
	private String coupon_expiration;
	private String coupon_rule;
	private String coupon_amount;
	private double pay;
	private String mSeletedThirdPaymentIndex = "04";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashreservesactivity);
		TextView tv = (TextView) findViewById(R.id.txtTitle);
		tv.setText("储油");
		// Shared application object holding the city, coupon and flag state that other screens
		// also read and write.
		appGlobal = (AppGlobal) getApplicationContext();
		// Only the login token is read here; the rest of the screen's state comes from appGlobal
		// and the network.
		SharedPreferences share_infos = getSharedPreferences("loginok",
				Context.MODE_PRIVATE);
		token = share_infos.getString("logintoken", "");
		Linear_crash = (LinearLayout) findViewById(R.id.Linear_crash);
		crash_GV = (GridView) findViewById(R.id.cash_gv);
		rsv_show = (RangeSliderView) findViewById(R.id.rsv_large);
		rsv_show.setOnSlideListener(this);
		crash_GV.setSelector(new ColorDrawable(Color.TRANSPARENT));
		textView2 = (TextView) findViewById(R.id.textView2);
		rgOil = (RadioGroup) findViewById(R.id.rgOil);
		mtitle_imgyhq = (ImageView) findViewById(R.id.title_imgyhq);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		button_save_plus = (Button) findViewById(R.id.button_save_plus);
		button_save_reduce = (Button) findViewById(R.id.button_save_reduce);
		txtyuan_market = (TextView) findViewById(R.id.txtyuan_market);
		textView_tb = (TextView) findViewById(R.id.textView_tb);
		txtyuan_cyb = (TextView) findViewById(R.id.txtyuan_cyb);

		button_back_cash = (RelativeLayout) findViewById(R.id.btnTitleBack);
		layMyCouponsInfo = (RelativeLayout) findViewById(R.id.layMyCouponsInfo);

		txt_choosecity = (TextView) findViewById(R.id.txt_choosecity);
		btn_choosecity = (TextView) findViewById(R.id.btn_choosecity2);
		txtsave_total = (TextView) findViewById(R.id.txtsave_total);
		txtMeiYue = (TextView) findViewById(R.id.txtMeiYue);
		txtCoupon = (TextView) findViewById(R.id.txtCoupon);
		view = View.inflate(getApplicationContext(),
				R.layout.view_iten_cashgv, null);
		listOnce = new ArrayList<Map<String, Integer>>();
		txtChanceL = (TextView) findViewById(R.id.textView_save);
		totle_save = (TextView) findViewById(R.id.totle_save);
		txtTimes = (TextView) findViewById(R.id.txtTimes);
		txt1 = (RadioButton) findViewById(R.id.txt1);
		txt2 = (RadioButton) findViewById(R.id.txt2);
		txt3 = (RadioButton) findViewById(R.id.txt3);
		txt4 = (RadioButton) findViewById(R.id.txt4);
		txt5 = (RadioButton) findViewById(R.id.txt5);
		sb_test = (SeekBar) findViewById(R.id.sbLnumber);// 定义好这个拖动条

		Log.i("info", "保存数据DefaultCity" + appGlobal.getDefaultCity());
		Log.i("info", "保存数据DefaultCityname" + appGlobal.getDefaultCityName());
		// 初始化region
		getCity();
		findViewById(R.id.linearLayout_d).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag is set before the picker opens; the reply comes back in
						// onActivityResult under CHOOSE_CITY.
						appGlobal.setcHuyouFlag(true);
						startActivityForResult(new Intent(
								CashReservesActivity.this,
								ChooseCityActivity.class), CHOOSE_CITY);

					}
				});

		// 返回按钮
		button_back_cash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button_save_plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Plus button: find cntNum's position in list_pers and step one up, staying on the
				// last item at the top. With list_pers [100,200,300] and cntNum 200, index 1
				// becomes 2 and cntNum becomes 300. If cntNum is absent, indexOf gives -1 and the
				// step lands on index 0.
				maxQuota = list_pers.get(list_pers.size() - 1);
				int n = list_pers.indexOf(cntNum);
				if (n < list_pers.size() - 1) {
					seekProgress = n + 1;
				} else {
					// 已是最大升数时停在最后一项
					seekProgress = list_pers.size() - 1;
				}
				// Keeps the range slider in step with the new quota index.
				rsv_show.setInitialIndex(seekProgress);
				cntNum = list_pers.get(seekProgress);
				txtChanceL.setText("" + cntNum);
				textView_tb.setText("" + cntNum);
				listIntegers.clear();
				// Rebuilds the period grid, the price and the +/- visibility for the new cntNum.
				onShow();

			}
		});
		// 点击“-”号按钮
		button_save_reduce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Minus button mirrors the plus button. An index of 0, or -1 when cntNum is not in
				// the list, both land on index 0.
				maxQuota = list_pers.get(list_pers.size() - 1);
				Log.e("cntNum", maxQuota + "===========" + cntNum);
				int n = list_pers.indexOf(cntNum);
				if (n > 0) {
					seekProgress = n - 1;
				} else {
					// 已是最小升数时停在第一项
					seekProgress = 0;
				}
				rsv_show.setInitialIndex(seekProgress);
				listIntegers.clear();
				cntNum = list_pers.get(seekProgress);
				txtChanceL.setText("" + cntNum);
				textView_tb.setText("" + cntNum);
				onShow();
			}
		});

		// Gridview条目的点击事件
		crash_GV.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembered so initSeekBar_2 can compute the total litres from the chosen period.
				selectedPosition = position;

				period_temp = listIntegers.get(position);
				txtTimes.setText("" + period_temp);

				crash_adapter.selectIndex = position;// 更新指定位置
				crash_adapter.notifyDataSetChanged();
				// The grid width depends on the item count, so it is resized on each rebind.
				setGridView(listIntegers.size(), crash_GV);// 每次绑定时刷新gridview长度
				// Finds the product whose quota equals cntNum and whose period equals the clicked
				// one, then refreshes the price and product id from it. Any exception, such as
				// jsonArray still being null, is caught and leaves the previous price on screen.
				try { // 点击Gridview的一项时亦是修改sb_test的位置
					for (int i = 0; i < jsonArray.getJSONObject(cnt)
							.getJSONArray("ProductList").length(); i++) {
						if (Integer.parseInt(jsonArray.getJSONObject(cnt)
								.getJSONArray("ProductList").getJSONObject(i)
								.optString("BaseQuotaPerMonth")) == cntNum) {
							if (Integer.parseInt(jsonArray.getJSONObject(cnt)
									.getJSONArray("ProductList").getJSONObject(i)
									.optString("Period")) == period_temp) {
								initSeekBar_2(i);
							}
						}
					}

				} catch (Exception e) {
				}
			}
		});

		// 点击汽，柴，煤储油项目
		rgOil.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				try {
					// Maps the checked button to an oil-type index. If none of the five is
					// checked, cnt keeps its old value.
					if (txt1.isChecked()) {
						cnt = 0;
						Log.e("txt1.isChecked()=======", "");
						Log.e("info", "cnt==="
								+ jsonArray.getJSONObject(cnt).toString());

					} else if (txt2.isChecked()) {
						Log.e("txt2.isChecked()=======", "");
						cnt = 1;
						Log.e("info", "cnt==="
								+ jsonArray.getJSONObject(cnt).toString());

					} else if (txt3.isChecked()) {
						cnt = 2;
						Log.i("info", "cnt==="
								+ jsonArray.getJSONObject(cnt).toString());
					} else if (txt4.isChecked()) {
						cnt = 3;
						Log.e("info", "cnt==="
								+ jsonArray.getJSONObject(cnt).toString());
					} else if (txt5.isChecked()) {
						cnt = 4;
						Log.e("info", "cnt==="
								+ jsonArray.getJSONObject(cnt).toString());
					}
					// A new oil type starts at the first period and its smallest quota.
					selectedPosition = 0;
					// Collects every product's quota, duplicates included; initSeek1 later removes
					// duplicates and sorts, then resets cntNum to the smallest value.
					list_pers.clear();
					for (int i = 0; i < jsonArray.getJSONObject(cnt)
							.getJSONArray("ProductList").length(); i++) {
						list_pers.add(jsonArray.getJSONObject(cnt)
								.getJSONArray("ProductList").getJSONObject(i)
								.optInt("BaseQuotaPerMonth"));
					}
					cntNum = list_pers.get(0);
					txtChanceL.setText("" + cntNum);
					textView_tb.setText("" + cntNum);
					// initSeek1 and initPriod only append, so the lists must be emptied first or
					// old entries would remain.
					listOnce.clear();
					rsv_show.setInitialIndex(0);
					listIntegers.clear();
					listOneIntegers.clear();
					// Order matters: initSeek1 settles list_pers and cntNum, initPriod then fills
					// periods for that cntNum, and onShow rebuilds again and sets the +/- buttons.
					// Only JSONException is caught here.
					initSeek1();// 点击Radio初始化加拖动条
					initPriod();// 点击Radio初始化周期数据
					onShow();
					Log.e("cntNum", cntNum + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

		layMyCouponsInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Marks the coupon as applied to the next order. The coupon screen receives the
				// current price temp, and its reply is handled under request code 2.
				ifChecked = true;

				Intent coupIntent = new Intent(CashReservesActivity.this,
						CouponActivity.class);
				coupIntent.putExtra("pay", temp + "");
				appGlobal.setChecket(true);
				startActivityForResult(coupIntent, 2);
			}
		});

		// 提交按钮
		findViewById(R.id.btnSubmit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Snapshots the coupon deduction at submit time; confirmToPay subtracts this
				// value, not couponDeduction.
				appliedDeduction=couponDeduction;
				
				// Logged-in users get the payment-channel popup; others are sent to login.
				if (!token.equals("")) {
					//储油->提交订单
					backgroundAlpha(0.3f);
					// When a popup already exists, getPopupWindow only dismisses it, and the next
					// line shows it again; otherwise a new one is built.
					getPopupWindow();

					popupWindow.showAtLocation(v,
		   					Gravity.BOTTOM, 0, 0);
				} else {
					startActivity(new Intent(CashReservesActivity.this,
							LoginActivity.class));
				}
			}
		});

		// 获取城市
		getCity();

		// getCity has just stored the city id in appGlobal, so this is the code the product
		// request sends.
		proId = appGlobal.getCityId();
		inits();
		// A coupon count is only fetched for a logged-in user. Otherwise the count is hidden and
		// the coupon row is made unclickable.
		if (!token.equals("")) {
			// 优惠券
			inits1();
		} else {
			textView2.setVisibility(View.GONE);
			mtitle_imgyhq.setVisibility(View.VISIBLE);
			ifChecked = false;
			layMyCouponsInfo.setClickable(false);
		}

		// The adapter keeps references to listIntegers and listOnce, so later in-place edits show
		// after notifyDataSetChanged. Volley posts replies to the main thread after onCreate
		// returns, so the adapter exists before the product response uses it.
		crash_adapter = new CashPeriod_adapter(listIntegers, listOnce,
				CashReservesActivity.this);
		crash_GV.setAdapter(crash_adapter);
	}

	private void inits1() {
		// ---------------------网络请求开始-------------
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();

		StringRequest stringRequest = new StringRequest(Method.POST, url_yhq,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i(TAG, "response ->=============22======================================== "+ Util.getMD5("YOUR_WECHAT_APP_ID"));

						if (response == null) {
							Toast.makeText(CashReservesActivity.this,
									"请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
						} else {
							JSONObject json;
							try {
								json = new JSONObject(response);
								// The count is only read when status is "success" and code is "0";
								// anything else falls through to the error branches.
								if (json.getString("status").equals("success")) {
									if ("0".equals(json.getString("code"))) {
										Log.e("info", " getJSONObject(Data) ==");
										str_yhq = json.getJSONObject("data")
												.optString("coupon_sum");
										// A count of "0" hides the count text, shows the image and
										// disables the coupon row. Any other value is shown as
										// "N张可用".
										if (str_yhq.equals("0")) {
											textView2.setVisibility(View.GONE);
											mtitle_imgyhq
													.setVisibility(View.VISIBLE);
											ifChecked = false;
											layMyCouponsInfo.setClickable(false);
										} else {
											textView2
													.setVisibility(View.VISIBLE);

											textView2.setText(str_yhq + "张可用");
											ifChecked = false;

										}

									} else {
										// An invalid-token reply clears only the local token and
										// opens login; inits() clears the token in appGlobal
										// instead.
										if (json.getString("Message").equals("无效的Token")) {
											Toast.makeText(CashReservesActivity.this,
													"登陆超时，请重新登录！",
													Toast.LENGTH_SHORT).show();
											token = "";
											Intent in = new Intent(
													CashReservesActivity.this,
													LoginActivity.class);
											startActivity(in);
										} else {
											Toast.makeText(
													CashReservesActivity.this,
													TPublic.getJsonText(json,
															"Message"),
													Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									Toast.makeText(CashReservesActivity.this,
											"返回数据非法", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								System.out.println(response);
								Toast.makeText(CashReservesActivity.this,
										"返回数据解析失败" + e.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						DialogUtils.closeProgressDialog();
						Toast.makeText(CashReservesActivity.this,
								"操作失败2，请重试", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// 设置请求参数
				Map<String, String> params = new HashMap<String, String>();
				// The only parameter is the login token.
				params.put("token", token);
				return params;
			}
		};
		// Caching is off, so each call goes to the server.
		stringRequest.setShouldCache(false);
		// 调用add方法 启动线程
		requestQueue.add(stringRequest);

		// ---------------------网络请求结束-------------------
	}

	private void getCity() {
		// Three cases. If no current city is set and the default name is empty, a built-in code
		// and name are written into appGlobal. If no current city is set but a default exists, the
		// default becomes the current city. Otherwise the current city is kept. Each case sets
		// proId and both labels, and getDefaultCityName must not return null.
		if (appGlobal.getCityName() == null) {
			if (appGlobal.getDefaultCityName().equals("")) {
				proId = "110000";
				((TextView) btn_choosecity).setText("北京");
				txt_choosecity.setText("110000");
				appGlobal.setCityName("北京");
				appGlobal.setCityId("110000");
			} else {
				((TextView) btn_choosecity).setText(appGlobal.getDefaultCityName());
				txt_choosecity.setText(appGlobal.getDefaultCity());
				proId = appGlobal.getDefaultCity();
				appGlobal.setCityName(appGlobal.getDefaultCityName());
				appGlobal.setCityId(appGlobal.getDefaultCity());
			}
		} else {
			((TextView) btn_choosecity).setText(appGlobal.getCityName());
			txt_choosecity.setText(appGlobal.getCityId());
			proId = appGlobal.getCityId();
		}
	}
	
	public void getPopupWindow() {
		// An existing popup is only dismissed here; the caller shows it again right after.
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {
			initPopuptWindow();
		}
	}

	// 创建popupWindow
	private void initPopuptWindow() {

		// 获取自定义布局文件的视图
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.zhifutypewindow, null, false);
		imag_wx = (ImageView) popupWindow_view.findViewById(R.id.imag_wx);
		imag_alipay = (ImageView) popupWindow_view
				.findViewById(R.id.imag_alipay);

		// The WeChat row's icon gets a red background when the popup is built.
		imag_wx.setBackgroundColor(Color.RED);

		LinearLayout wx = (LinearLayout) popupWindow_view
				.findViewById(R.id.wx);
		
		
		// Each channel row sets channel before confirmToPay, restores full window alpha and closes
		// the popup.
		wx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channel="wx";
				backgroundAlpha(1f);
				confirmToPay();
				popupWindow.dismiss();
			}
		});
		
		LinearLayout yl = (LinearLayout) popupWindow_view.findViewById(R.id.btUnionPay);
		
		yl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channel="upacp";
				
				backgroundAlpha(1f);
				// UnionPay is only ordered when its plugin is installed. Otherwise a dialog offers
				// the plugin installer, and no order request is sent.
				if (UPPayAssistEx.checkInstalled(CashReservesActivity.this)) {
					confirmToPay();
				} else {
					View warnView = View.inflate(CashReservesActivity.this,R.layout.warn, null);
					final TextView knowButton = (TextView) warnView
							.findViewById(R.id.know);
					TextView tixing = (TextView) warnView.findViewById(R.id.tixing);
					
					tixing.setText("请先下载安装银联在线支付控件\n再使用银联支付功能");
					final AlertDialog alertDialog = new AlertDialog.Builder(
							CashReservesActivity.this).create();

					alertDialog.show();
					alertDialog.setContentView(warnView);

					knowButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							boolean bl=UPPayAssistEx.installUPPayPlugin(CashReservesActivity.this);

							Log.e("银联支付", "支付模块"+" ->=================================== "+bl);
							alertDialog.dismiss();
						}
					});
				}
				popupWindow.dismiss();
			}
		});

		

		LinearLayout alipay = (LinearLayout) popupWindow_view
				.findViewById(R.id.alipay);
		alipay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channel="alipay";
				
				backgroundAlpha(1f);
				confirmToPay();
				popupWindow.dismiss();
			}
		});

		// Cancel closes the popup without ordering and undims the window.
		Button cancle = (Button) popupWindow_view.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		// The last argument makes the popup focusable, so it takes touch and key input while open.
		popupWindow = new PopupWindow(popupWindow_view,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation); // 设置动画

		// Dims the activity behind the popup; every dismiss path sets alpha back to 1.
		backgroundAlpha(0.3f);

		// A touch on the popup's own view dismisses it and sets popupWindow to null, so the next
		// submit builds a new one. The other dismiss paths keep the instance, and getPopupWindow
		// reuses it.
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popupWindow && popupWindow.isShowing()) {
					backgroundAlpha(1f);
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}

	/**
	 * 去提交支付的请求，订单也是这个请求那个生成的，是前面一步的 ordermanage/createorder
	 */

	public void confirmToPay() {
		// The progress dialog is closed in both the success and the error callback.
		DialogUtils.showProgressDialog(CashReservesActivity.this, "正在进行支付...");
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Method.POST, url_pay,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						DialogUtils.closeProgressDialog();
						Log.i(TAG, "支付模块 ->===================================================== " + response);

						if (response == null) {
							Toast.makeText(CashReservesActivity.this,
									"请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
						} else {
							JSONObject json;
							try {
								json = new JSONObject(response);
								if (json.optString("status").equals("success")) {
									if ("0".equals(json.getString("code"))) {
										Log.e("info", " getJSONObject(Data) ==");
										
										// On success, data.obj is the charge. optString turns the
										// obj object into its JSON text for PaymentActivity, and
										// its id and order_no are kept for the payment-result
										// check in checked().
										if (!json.isNull("data")) {
											String charge =json.getJSONObject("data").optString("obj");
											ch_id=json.getJSONObject("data").getJSONObject("obj").optString("id");
											order_num=json.getJSONObject("data").getJSONObject("obj").optString("order_no");
											
											Intent intent = new Intent(CashReservesActivity.this, PaymentActivity.class);
											intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
											startActivityForResult(intent, REQUEST_CODE_PAYMENT);
										}

									} else {
										if (json.getString("Message").equals(
												"无效的Token")) {
											Toast.makeText(
													CashReservesActivity.this,
													"登陆超时，请重新登录！",
													Toast.LENGTH_SHORT).show();
											token = "";
											Intent in = new Intent(
													CashReservesActivity.this,
													LoginActivity.class);
											startActivity(in);
										} else {
											Toast.makeText(
													CashReservesActivity.this,
													TPublic.getJsonText(json,
															"Message"),
													Toast.LENGTH_SHORT).show();
										}
									}

								} else {
									Toast.makeText(CashReservesActivity.this,
											"返回数据非法=》银联支付", Toast.LENGTH_LONG)
											.show();
								}
							} catch (Exception e) {

								System.out.println(response);
								Toast.makeText(CashReservesActivity.this,
										"返回数据解析失败" + e.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtils.closeProgressDialog();
						Log.e(TAG, error.getMessage(), error);
						Toast.makeText(CashReservesActivity.this, "订单失败",
								Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// 设置请求参数
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				params.put("channel", channel);
				params.put("product_id", ProductID + "");
				// With a coupon, order_amount is temp minus appliedDeduction, worked out before
				// string concatenation: 300.0 - 20.0 gives "280.0". Without one, coupon_id is
				// empty and the full price is sent.
				if (ifChecked) {

					params.put("order_amount", temp-appliedDeduction + "");
					params.put("coupon_id", appGlobal.getCouponId() + "");
				} else {
					params.put("coupon_id", "");
					params.put("order_amount", temp + "");
				}
				
				// Sent as the number 9 in text form.
				params.put("order_from", 9+"");
	
				return params;
			}
		};

		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);

	}

	/**
	 * Passes a transaction number and mode straight to UPPayAssistEx.startPay, with its two middle
	 * arguments null.
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn,
			String mode) {
		Log.e("银联支付有效果？", "=========》");
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            屏幕透明度0.0-1.0 1表示完全不透明
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Window alpha from 0.0 to 1.0 is used to dim the whole activity while the popup is open.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Takes an index into the current oil type's ProductList and sets the screen's price state
	 * from that product. Callers catch any exception, for example a non-numeric ProductID.
	 */
	private void initSeekBar_2(int i) throws JSONException {


		// While str_yhq is still null, before the coupon reply, neither branch runs and the coupon
		// views keep their visibility.
		if (!token.equals("")) {
			if ("0".equals(str_yhq)) {
				textView2.setVisibility(View.GONE);
				txtCoupon.setVisibility(View.GONE);
				mtitle_imgyhq.setVisibility(View.VISIBLE);
				
			} else if (str_yhq != null) {
				textView2.setVisibility(View.VISIBLE);
				mtitle_imgyhq.setVisibility(View.GONE);
				txtCoupon.setVisibility(View.GONE);
				textView2.setText(str_yhq + "张可用");
			}

		} else {
			textView2.setVisibility(View.GONE);
			mtitle_imgyhq.setVisibility(View.VISIBLE);
		}


		// The selected product's id, later sent as product_id.
		ProductID = Integer.parseInt(jsonArray.
				getJSONObject(cnt).getJSONArray("ProductList")
				.getJSONObject(i).optString("ProductID"));
			
		// PayMoney becomes temp, the price the order and the coupon screen use.
		temp = jsonArray.getJSONObject(cnt).getJSONArray("ProductList")
				.getJSONObject(i).getDouble("PayMoney");
		// Formats with two decimals, so 12.5 shows as "12.50".
		DecimalFormat df = new DecimalFormat("#0.00");
		btnSubmit.setText("支付  ￥" + df.format(temp));
		
		// Picking a different product drops any coupon chosen earlier; the coupon must be chosen
		// again.
		couponDeduction=0.00;
		ifChecked=false;
		
		double OriginalUnitPrice = jsonArray.getJSONObject(cnt)
				.getJSONArray("ProductList").getJSONObject(i)
				.getDouble("OriginalUnitPrice");
		double PrePrice = jsonArray.getJSONObject(cnt)
				.getJSONArray("ProductList").getJSONObject(i)
				.getDouble("PrePrice");
		double Saved = jsonArray.getJSONObject(cnt).getJSONArray("ProductList")
				.getJSONObject(i).getDouble("Saved");
		
		txtyuan_market.setText(""+df.format(OriginalUnitPrice));
		txtyuan_cyb.setText(""+df.format(PrePrice));
		prePrice_cyb=jsonArray.getJSONObject(cnt).getJSONArray("ProductList").getJSONObject(i)
				.getDouble("PrePrice");
		txtsave_total.setText("共节省 " + df.format(Saved) + "元");
		Log.e("info",
				"================共节省======="
						+ jsonArray.getJSONObject(cnt)
								.getJSONArray("ProductList").getJSONObject(i)
								.getDouble("Saved") + "元");
		// Total litres is the selected period times the monthly quota: period 6 with quota 100
		// shows 600. selectedPosition must be a valid index into listIntegers.
		totle_save.setText(""
				+ listIntegers.get(selectedPosition)
				* cntNum);
		Log.i("info", "产品id=======" + ProductID);

	}

	/**
	 * SeekBar组件中触发时间的回调函数注册： 第一个onProgressChanged回调函数用于规定在拖动条产生拖动时所触发的操作；
	 * 第二个onStartTrackingTouch回调函数用于规定在拖动条开始拖动时所触发的操作；
	 * 第三个onStopTrackingTouch回调函数用于规定在拖动条停止拖动时所触发的操作。
	 **/
	private int seekProgress;
	/**
	 * Index of the selected grid cell in listIntegers.
	 */
	private int selectedPosition;

	/**
	 * Largest quota in list_pers, refreshed before each use.
	 */
	private int maxQuota;
	private String url_pay = "https://api.fuel-service.example/api/ordermanage/createorder";
	/**
	 * Charge id and order number from the create-order reply, posted to the result check.
	 */
	private String ch_id;
	private String order_num;
	private final static String TAG = "1";
	/**
	 * Monthly quota currently selected; it is always one of the list_pers values once initSeek1
	 * has run.
	 */
	private int cntNum;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Only logs; the quota is only applied when tracking stops.
		Log.i("info", "on  Progress   Changed方法,当前位置: " + seekBar.getProgress());

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		/**
		 * 根据seekbar的移动台位置解析json
		 */
		Log.i("info", "on Stop Tracking Touch方法,当前位置:" + seekBar.getProgress());
		// The seek-bar max is the largest quota (set in initSeek1), so progress is in quota units,
		// and matchQuotaToProgress snaps it to a list_pers value.
		listIntegers.clear();// 每次改变的时候都清除listIntegers，以新的条件重新赋值
		crash_adapter.selectIndex = 0;// 设为0表示gridview的第一个条目始终是选中的状态
		maxQuota = list_pers.get(list_pers.size() - 1);
		seekProgress = seekBar.getProgress();
		matchQuotaToProgress();
		onShow();
	}

	// 根据cntNum刷新加减按钮和周期列表
	private void onShow() {

		// Hides minus at the smallest quota and plus at the largest. With a single quota, the
		// first test wins, so plus stays visible.
		if (cntNum == list_pers.get(0)) {
			button_save_reduce.setVisibility(View.INVISIBLE);
			button_save_plus.setVisibility(View.VISIBLE);

		} else if (cntNum == (list_pers.get(list_pers.size() - 1))) {// maxQuota
			button_save_reduce.setVisibility(View.VISIBLE);
			button_save_plus.setVisibility(View.INVISIBLE);
		} else {
			button_save_plus.setVisibility(View.VISIBLE);
			button_save_reduce.setVisibility(View.VISIBLE);
		}

		// Both lists are rebuilt from scratch with every product whose quota equals cntNum.
		listOnce.clear();
		listIntegers.clear();// 每次改变的时候都清除listIntegers，以新的条件重新赋值
		try {
			Log.i("info", "cntNum====" + cntNum);
			for (int i = 0; i < jsonArray.getJSONObject(cnt)
					.getJSONArray("ProductList").length(); i++) {

				if (Integer.parseInt(jsonArray.getJSONObject(cnt)
						.getJSONArray("ProductList").getJSONObject(i)
						.optString("BaseQuotaPerMonth")) == cntNum) {

					Map<String, Integer> map = new HashMap<String, Integer>();
					int b = Integer.parseInt(jsonArray.getJSONObject(cnt)
							.getJSONArray("ProductList").getJSONObject(i)
							.optString("Period"));
					int quota = Integer.parseInt(jsonArray
							.getJSONObject(cnt).getJSONArray("ProductList")
							.getJSONObject(i).optString("BaseQuotaPerMonth"));
					map.put("once", quota);
					Log.i("info" + jsonArray.getJSONObject(cnt)
							.getJSONArray("ProductList").length(), "周期======="
							+ b);
					listOnce.add(map);
					Log.i("info", "升数=======" + quota);

					// 每个升数match对应的周期保存在listIntegers里面
					listIntegers.add(b);
					Log.e("显示数据",
							"listIntegers====" + b);
				}
			}

			// Only listIntegers is sorted. Every entry in listOnce has the same quota, so its
			// order does not matter.
			Collections.sort(listIntegers);// 对周期进行排序

			crash_adapter.selectIndex = 0;
			crash_adapter.notifyDataSetChanged();
			setGridView(listIntegers.size(), crash_GV);// 每次绑定时刷新gridview长度
			// At least one product must match cntNum; get(0) on an empty list throws, and that
			// exception is not a JSONException.
			period_temp = listIntegers.get(0);
			txtTimes.setText("" + String.valueOf(listIntegers.get(0)));
			// Loads the price of the product with this quota and the smallest period, the one now
			// selected in the grid.
			try {
				// 每次都显示新的listInteger的第一个条目
				for (int i = 0; i < jsonArray.getJSONObject(cnt)
						.getJSONArray("ProductList").length(); i++) {
					if (Integer.parseInt(jsonArray.getJSONObject(cnt)
							.getJSONArray("ProductList").getJSONObject(i)
							.optString("BaseQuotaPerMonth")) == cntNum) {
						if (Integer.parseInt(jsonArray.getJSONObject(cnt)
								.getJSONArray("ProductList").getJSONObject(i)
								.optString("Period")) == period_temp) {
							initSeekBar_2(i);
						}
					}
				}
			} catch (Exception e) {

			}

			Log.i("info", "listIntegers====" + String.valueOf(listIntegers.get(0)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 当滑动条移动的时候让解析progress和解析后的值相匹配
	private void matchQuotaToProgress() {
		/**
		 * 正向匹配
		 */

		int seekLength = list_pers.size();
		// Snaps raw progress to a quota. At or below the smallest it gives the smallest, at or
		// above the largest it gives the largest, otherwise it picks list[i] where list[i] <
		// progress <= list[i+1]. With [100,200,300], progress 250 gives 200.
		for (int i = 0; i < list_pers.size(); i++) {
			if (seekProgress <= list_pers.get(0)) {
				txtChanceL.setText("" + String.valueOf(list_pers.get(0)));
				textView_tb.setText("" + String.valueOf(list_pers.get(0)));
				cntNum = list_pers.get(0);
				break;
			} else if (seekProgress >= list_pers.get(list_pers.size() - 1)) {// maxQuota

				txtChanceL.setText("" + maxQuota);
				cntNum = list_pers.get(list_pers.size() - 1);
				break;

			} else if (seekProgress > list_pers.get(i)
					&& seekProgress <= list_pers.get(i + 1)) {

				txtChanceL.setText("" + String.valueOf(list_pers.get(i)));
				textView_tb.setText("" + String.valueOf(list_pers.get(i)));
				cntNum = list_pers.get(i);
				break;

			}

		}

	}

	// 在已知gridview条目的长度和高度的条件下，修改gridview的宽和高，及widget.layoutparams的属性
	private void setGridView(int size, GridView gridView) {

		// Sizes the grid as one row of size columns: 85dp of width per item and 60dp columns. With
		// 3 items at density 2, that is 510px wide with 120px columns.
		int length = 60;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (85) * density);
		int itemWidth = (int) (length * density);
		LayoutParams params = new LayoutParams(gridviewWidth,
				LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params); // 重点
		gridView.setColumnWidth(itemWidth); // 重点
		// Spacing is 25 raw pixels, not scaled by density.
		gridView.setHorizontalSpacing(25); // 间距
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size); // 重点
	}

	private void inits() {

		// The dialog is closed in both callbacks.
		DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");
		Log.i("token", "--------------------------------------马上开始请求数据啦！!!!");
		Log.e("================选择城市后", "" + proId);
		// ---------------------网络请求开始-------------
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();

		StringRequest stringRequest = new StringRequest(Method.POST,
				REQUEST_URL_CRASHCASHQUOTATION_CNT_OIL,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						DialogUtils.closeProgressDialog();
						Log.i(TAG, "在线储油->===================================================== " + response);
						if (response == null) {
							Toast.makeText(CashReservesActivity.this,
									"请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
						} else {
							JSONObject json;
							try {
								json = new JSONObject(response);
								if (json.getString("status").equals("success")) {
									if ("0".equals(json.getString("code"))) {
										Log.e("info", " getJSONObject(Data) ==");
										JSONObject json1 = json
												.getJSONObject("data");

										jsonArray = json1
												.getJSONArray("ProductOilIDList");
										// With three or more oil types, the fourth and fifth
										// buttons are hidden until shown below. If txt1 was not
										// yet checked, checking it fires the group listener, which
										// builds the lists from the new jsonArray. Fewer than
										// three entries makes getJSONObject throw and ends in the
										// parse-failure toast.
										if (jsonArray.length()>=3) {
											txt4.setVisibility(View.GONE);
											txt5.setVisibility(View.GONE);
											txt1.setChecked(true);
										}
										txt1.setText(jsonArray.getJSONObject(0)
												.getString("OilName"));
										Integer.parseInt(jsonArray
												.getJSONObject(0).optString(
														"OilID"));
										txt2.setText(jsonArray.getJSONObject(1)
												.getString("OilName"));
									
										Integer.parseInt(jsonArray
												.getJSONObject(1).optString(
														"OilID"));
										txt3.setText(jsonArray.getJSONObject(2)
												.getString("OilName"));
										Integer.parseInt(jsonArray
												.getJSONObject(2).optString(
														"OilID"));
										// The fourth and fifth buttons are only shown and labelled
										// when those entries exist.
										if (jsonArray.length() > 3) {
											txt4.setVisibility(View.VISIBLE);
											txt4.setText(jsonArray
													.getJSONObject(3)
													.getString("OilName"));
											Integer.parseInt(jsonArray
													.getJSONObject(3)
													.optString("OilID"));
											if (jsonArray.length() > 4) {
												txt5.setVisibility(View.VISIBLE);
												txt5.setText(jsonArray
														.getJSONObject(4)
														.getString("OilName"));
												Integer.parseInt(jsonArray
														.getJSONObject(4)
														.optString("OilID"));
											}

										}

										// All three Scale arrays must be present, because
										// getJSONArray throws on a missing key. Only Litres is
										// kept.
										JSONObject json2 = json1
												.getJSONObject("Scale");
										json2.getJSONArray("BaseQuotaPerMonth");
										array2 = json2.getJSONArray("Litres");
										json2.getJSONArray("Periods");

										Log.e("jsonArray.length()",
												" getJSONObject(Data) =="
														+ array2.length());
										// Uses the current cnt: 0 after a city change, otherwise
										// the oil type already selected.
										list_pers.clear();
										for (int i = 0; i < jsonArray
												.getJSONObject(cnt)
												.getJSONArray("ProductList")
												.length(); i++) {
											list_pers
													.add(jsonArray
															.getJSONObject(cnt)
															.getJSONArray(
																	"ProductList")
															.getJSONObject(i)
															.optInt(
																	"BaseQuotaPerMonth"));
										}
										listOnce.clear();
										listIntegers.clear();
										listOneIntegers.clear();
										// initSeek1 must run first; it dedups and sorts list_pers
										// and sets cntNum, which initPriod filters on.
										initSeek1();
										initPriod();
										Log.e("crash_GV" + listIntegers.size(),
												"");

										crash_adapter.notifyDataSetChanged();
										setGridView(listIntegers.size(),
												crash_GV);

									} else {
										// An invalid token clears the token in appGlobal and opens
										// login.
										if (json.getString("Message").equals(
												"无效的Token")) {
											Toast.makeText(
													CashReservesActivity.this,
													"登陆超时，请重新登录！",
													Toast.LENGTH_SHORT).show();
											appGlobal.setToken("");
											Intent in = new Intent(
													CashReservesActivity.this,
													LoginActivity.class);
											startActivity(in);
										} else {
											Toast.makeText(
													CashReservesActivity.this,
													TPublic.getJsonText(json,
															"Message"),
													Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									Toast.makeText(CashReservesActivity.this,
											"返回数据非法", Toast.LENGTH_LONG)
											.show();
								}
							} catch (Exception e) {
								System.out.println(response);
								Toast.makeText(
										CashReservesActivity.this,
										"返回数据解析失败" + e.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						DialogUtils.closeProgressDialog();
						Toast.makeText(CashReservesActivity.this, "操作失败1，请重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// 设置请求参数
				Map<String, String> params = new HashMap<String, String>();
				
				// proId must be set before the request is sent; getCity or onActivityResult sets
				// it.
				params.put("citycode", proId);

				return params;
			}
		};
		// 调用add方法 启动线程
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
		// ---------------------网络请求结束-------------------
	}

	private void initSeek1() throws JSONException {

		// Collects each product's Litres into listOneIntegers, appending, so callers clear the
		// list first.
		for (int i = 0; i < jsonArray.getJSONObject(cnt)
				.getJSONArray("ProductList").length(); i++) {
			int join = Integer.parseInt(jsonArray.getJSONObject(cnt)
					.getJSONArray("ProductList").getJSONObject(i)
					.optString("Litres"));
			Log.i("info", "升数=======" + join);
			listOneIntegers.add(join);
		}
		// 排重复
		for (int m = 0; m < listOneIntegers.size() - 1; m++) {

			// Dedup scans from the end and removes later copies, so the indexes still to be
			// visited stay valid. [200,100,200] becomes [200,100].
			for (int n = listOneIntegers.size() - 1; n > m; n--) {

				if (listOneIntegers.get(n).equals(listOneIntegers.get(m))) {

					listOneIntegers.remove((int) n);

				}
			}
		}
		// The same dedup runs on list_pers, and both lists are then sorted ascending.
		for (int m = 0; m < list_pers.size() - 1; m++) {

			for (int n = list_pers.size() - 1; n > m; n--) {

				if (list_pers.get(n).equals(list_pers.get(m))) {

					list_pers.remove((int) n);

				}
			}
		}
		Log.e("454", list_pers.size() + "");
		newList = new ArrayList<Integer>();
		Collections.sort(listOneIntegers);// 对升数集合listOneIntegers排序
		Collections.sort(list_pers);
		// One slider stop per distinct quota, so onSlide's index lines up with list_pers.
		rsv_show.setRangeCount(list_pers.size());
		rsv_show.invalidate();
		// Starts at the smallest quota, where there is nothing to reduce, so minus is hidden.
		cntNum = list_pers.get(0);
		button_save_reduce.setVisibility(View.INVISIBLE);
		button_save_plus.setVisibility(View.VISIBLE);
		txtChanceL.setText("" + cntNum);
		textView_tb.setText("" + cntNum);
		Log.i("info22", "升数集合（排重后）=======" + listOneIntegers.toString());
		newList = listOneIntegers;

		Log.e("------集合" + listOneIntegers.size(), "长度" + newList.size());
		// The seek-bar range runs from 0 to the largest quota; the listener is registered after
		// the lists are ready.
		sb_test.setMax(list_pers.get(list_pers.size() - 1));

		// 注册事件
		sb_test.setOnSeekBarChangeListener(this);

	}

	/**
	 * Appends the periods for cntNum to listIntegers and listOnce without clearing them first,
	 * sorts the periods, and loads the smallest one's price. At least one product must match
	 * cntNum.
	 */
	private void initPriod() {
		try {
			for (int i = 0; i < jsonArray.getJSONObject(cnt)
					.getJSONArray("ProductList").length(); i++) {
				Map<String, Integer> map = new HashMap<String, Integer>();
				if (Integer.parseInt(jsonArray.getJSONObject(cnt)
						.getJSONArray("ProductList").getJSONObject(i)
						.optString("BaseQuotaPerMonth")) == cntNum) {

					int b = Integer.parseInt(jsonArray.getJSONObject(cnt)
							.getJSONArray("ProductList").getJSONObject(i)
							.optString("Period"));
					int quota1 = Integer.parseInt(jsonArray.getJSONObject(cnt)
							.getJSONArray("ProductList").getJSONObject(i)
							.optString("BaseQuotaPerMonth"));
					map.put("once", quota1);

					Log.i("info" + jsonArray.getJSONObject(cnt)
							.getJSONArray("ProductList").length(), "周期======="
							+ b);
					listOnce.add(map);
					listIntegers.add(b);

				}
			}

			Collections.sort(listIntegers);// 对周期进行排序
			Log.e("",
					"==========================================="
							+ listIntegers.size());

			// The first period after sorting is the smallest and becomes the selection.
			period_temp = listIntegers.get(0);
			txtTimes.setText("" + String.valueOf(listIntegers.get(0)));

			// 赋值修改textView的值，完成gridview初次显示
			try {
				for (int i = 0; i < jsonArray.getJSONObject(cnt)
						.getJSONArray("ProductList").length(); i++) {
					if (Integer.parseInt(jsonArray.getJSONObject(cnt)
							.getJSONArray("ProductList").getJSONObject(i)
							.optString("BaseQuotaPerMonth")) == cntNum) {
						if (Integer.parseInt(jsonArray.getJSONObject(cnt)
								.getJSONArray("ProductList").getJSONObject(i)
								.optString("Period")) == period_temp) {
							Log.e("显示数据以前有值吗",
									"======================================="
											+ cntNum);
							initSeekBar_2(i);
						}
					}
				}
			} catch (Exception e) {

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Price of the selected product (PayMoney), set by initSeekBar_2.
	 */
	private double temp;
	/**
	 * When true, the order sends the coupon id and the reduced amount.
	 */
	boolean ifChecked;
	/**
	 * Deduction captured at submit and used by confirmToPay.
	 */
	double appliedDeduction;
	/**
	 * Coupon amount from the coupon screen, reset to 0 whenever the product changes.
	 */
	double couponDeduction;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 5 and CHOOSE_CITY are only handled on RESULT_OK; payment and coupon replies
		// are checked further below.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 5:
				if (!token.equals("")) {
					getCity();
					inits();
				}
				break;

			case CHOOSE_CITY:
				getCity();
				// getCity has just run, so the city name is not null here.
				if (!appGlobal.getCityName().equals("")) {
					btn_choosecity = ((TextView) findViewById(R.id.btn_choosecity2));
					btn_choosecity.setText(appGlobal.getCityName());
					txt_choosecity.setText(appGlobal.getCityId());
					proId = appGlobal.getCityId();
				} else {
					if (appGlobal.getCityId().equals("")) {
						if (appGlobal.getDefaultCity().equals("")) {
							proId = "110000";

						} else {
							proId = appGlobal.getCityId();
						}
					} else {
						proId = appGlobal.getCityId();
					}
				}
				// A new city starts from the first oil type with empty lists. proId is reset from
				// appGlobal whichever branch ran above, and the slider returns to the start before
				// the reload.
				listIntegers.clear();
				listOnce.clear();
				cnt=0;
				proId = appGlobal.getCityId();
				sb_test.setProgress(0);
				rsv_show.setInitialIndex(0);
				inits();
				Log.e("===========选择城市后", appGlobal.getCityId() + "");
				break;
			}
		}
		if (requestCode == REQUEST_CODE_PAYMENT) {
			
			if (resultCode == RESULT_OK) {
				
				Log.e("dddd", " 支付成功后有返回值吗 ==2");
				// pay_result is one of success, fail or cancel. Success is confirmed with the
				// server; the other two only show a toast.
				String result = data.getExtras().getString("pay_result");
				// 处理返回值：success、fail、cancel
				
				Log.e("info", " 支付成功后有返回值吗 =="+result);
				
				if (result.equals("success")) {
					
					checked();
					
					
				}
				
				if (result.equals("fail")) {
					ToastUtils.ToastFailed(CashReservesActivity.this, "支付失败");
					
				} else if (result.equals("cancel")) {
					ToastUtils.ToastFailed(CashReservesActivity.this, "取消支付");
				}
			}
			
			
		} else if (requestCode == 2) {
			
			
			Log.e("ssss", "升数======="+ appGlobal.getYhqFlag());
			// Runs for any result code. An empty coupon amount restores the full price and
			// refetches the count. Otherwise the amount is parsed and the reduced price is shown:
			// temp 300 with coupon "20" shows "支付  ￥280.00".
			if (appGlobal.getYhqFlag()) {
				DecimalFormat df = new DecimalFormat("#0.00");
				
				if ("".equals(appGlobal.getCouponAmount())) {//无优惠券可用
					//恢复初始原价和无优惠券时状态
					textView2.setVisibility(View.VISIBLE);
					ifChecked=false;
					appliedDeduction=0.00;
					Log.e("ssss", "升数======="+ appGlobal.getCouponAmount());
					inits1();
					txtCoupon.setVisibility(View.GONE);
					btnSubmit.setText("支付  ￥"
							+ df.format(temp));
				} else {
					mtitle_imgyhq.setVisibility(View.GONE);

					layMyCouponsInfo.setClickable(true);
					textView2.setVisibility(View.GONE);
					
					txtCoupon.setVisibility(View.VISIBLE);
					couponDeduction=Double.parseDouble(appGlobal.getCouponAmount());
					String t2 = df.format(temp - couponDeduction);
					
					txtCoupon.setText("-" + appGlobal.getCouponAmount()
							+ "元");
					
					// A coupon worth the whole price or more is refused, and the coupon is dropped
					// from the order.
					if (temp - couponDeduction > 0) {
						btnSubmit.setText("支付  ￥"
								+ df.format(temp - couponDeduction));
					} else {
						Toast.makeText(CashReservesActivity.this,
								"支付金额应大于优惠券金额", Toast.LENGTH_SHORT)
								.show();
						ifChecked = false;
						couponDeduction = 0.00;
						txtCoupon.setVisibility(View.GONE);

					}

				}

			} else {
				// A false flag is set back to true; logged-out users also get a disabled coupon
				// row.
				appGlobal.setYhqFlag(true);
				if (token.equals("")) {
					mtitle_imgyhq.setVisibility(View.VISIBLE);
					layMyCouponsInfo.setClickable(false);
					ifChecked = false;
				} 
			}

		}
	
	}
	
	/** 支付结果查询  ordermanage/checkorder*/
	private String url_pay_result = "https://api.fuel-service.example/api/ordermanage/checkorder";
	/**
	 * Posts the token, order number and charge id from confirmToPay. A status of "success" shows
	 * the paid toast.
	 */
	private void checked() {
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Method.POST, url_pay_result,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						DialogUtils.closeProgressDialog();
						Log.i(TAG, "支付查询结==果 ->===================================================== " + response);

						if (response == null) {
							Toast.makeText(CashReservesActivity.this,
									"支付失败，可尝试重新操作", Toast.LENGTH_LONG).show();
						} else {
							try {
								if (new JSONObject(response).getString("status").equals("success")) {
									ToastUtils.ToastSuccess(getApplicationContext(), "支付成功");
								} else {
									Toast.makeText(CashReservesActivity.this,
											"返回数据非法==》查询订单结果", Toast.LENGTH_LONG)
											.show();
								}
							} catch (Exception e) {
								System.out.println(response);
								Toast.makeText(CashReservesActivity.this,
										"返回数据解析失败==》查询订单结果" + e.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtils.closeProgressDialog();
						Log.e(TAG, error.getMessage(), error);
						Toast.makeText(CashReservesActivity.this, "订单失败",
								Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// 设置请求参数
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				params.put("order_num", order_num);
				params.put("ch_id", ch_id);
				return params;
			}
		};

		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}
	
	/**
	 * 页面结束计时
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the analytics timer covers only the time the page is visible.
		MobclickAgent.onPause(this);
	}

	/**
	 * 页面开始计时
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * The slider index points straight into list_pers, unlike the seek bar's raw progress. It
	 * stays in range because initSeek1 sets the range count to list_pers.size().
	 */
	@Override
	public void onSlide(int index) {
		// 根据seekbar的移动台位置解析json
		listIntegers.clear();// 每次改变的时候都清除listIntegers，以新的条件重新赋值
		crash_adapter.selectIndex = 0;// 设为0表示gridview的第一个条目始终是选中的状态

		maxQuota = list_pers.get(list_pers.size() - 1);

		txtChanceL.setText("" + String.valueOf(list_pers.get(index)));
		textView_tb.setText("" + String.valueOf(list_pers.get(index)));
		cntNum = list_pers.get(index);
		onShow();

	}
	

		 
}
