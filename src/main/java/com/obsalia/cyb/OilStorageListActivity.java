/*
 * Shows the signed-in user's saved-oil order history in a pull-to-refresh list that grows in steps
 * of ten. The count field is both the page size sent as "size" and the number of entries read;
 * refresh resets it to 10 and load-more adds 10, and each inits call fetches from the first record
 * again and refills datas, which OilStorageListAdapter displays. The server's total decides
 * whether every returned entry is read or exactly count of them. Without a login token the screen
 * opens login and closes.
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
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.OilStorageBean;
import com.obsalia.myadapter.OilStorageListAdapter;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OilStorageListActivity extends Activity implements
		XListView.IXListViewListener {
	private XListView lvAddressView;
	private OilStorageListAdapter adapter2;
	private AppGlobal appGlobal;
	private String proId;
	private String token;
	/**
	 * Raw total from the response, parsed into totalCount.
	 */
	String total;
	private List<OilStorageBean> datas = new ArrayList<OilStorageBean>();
	private Handler mHandler = new Handler();
	/**
	 * Records requested and read per load; starts at 10 and grows by 10 per load-more.
	 */
	int count = 10;
	/**
	 * Server-reported number of records, used to choose the parse branch and the "no more data"
	 * toast.
	 */
	int totalCount=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_activity_oil_storage_list);

		appGlobal = (AppGlobal) getApplicationContext();
		SharedPreferences app = getSharedPreferences("loginok", Context.MODE_PRIVATE);
		token = app.getString("logintoken", "");

		/**
		 * 是否切换了城市，切换了就用切换的城市ID
		 */
		if (appGlobal.getCityName() == null) {
			if (appGlobal.getDefaultCityName().equals("")) {
				proId = "110000";
			} else {
				proId = appGlobal.getDefaultCity();
			}
		} else {
			proId = appGlobal.getCityId();
			Log.i("info", "保存数据getCityName" + appGlobal.getCityName());
		}
		findViewById(R.id.btn_back_history).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resets the global tab id to 0 before leaving.
						appGlobal.setTabId(0);
						finish();
					}

				});
		lvAddressView = (XListView) findViewById(R.id.lvaddressId);

		if (token.equals("")) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			// inits runs before adapter2 exists, but Volley delivers the response later on the
			// main thread, after the adapter has been assigned.
			inits();
			adapter2 = new OilStorageListAdapter(this, datas);
			lvAddressView.setAdapter(adapter2);
			lvAddressView.setPullLoadEnable(true);
			lvAddressView.setXListViewListener(this);
		}
	}

	private void inits() {

		DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");

		Log.i("info", "----------------------------马上开始请求数据啦！!!!");
		String url = "https://api.example/api/saveoil/getoilhistory";

		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();

		// 使用Post方式请求通过URL获取JSON数据
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TAG", "response ->cyhistory============================================ "
										+ response);

						try {
							// datas is emptied before anything is parsed, so each response
							// replaces the whole list rather than adding to it.
							datas.clear();
							JSONObject jsonObject = new JSONObject(response);
							OilStorageBean newbean = new OilStorageBean();
							newbean.Storagecode = jsonObject.getString("code");
							
							if (newbean.Storagecode.equals("0")) {
								DialogUtils.closeProgressDialog();
								JSONObject jsonObject1 = jsonObject
										.getJSONObject("data");

								total=jsonObject1.getString("total");
								totalCount=Integer.parseInt(total);
								JSONArray jsonArray = jsonObject1
										.getJSONArray("list");
								
								// With 10 or fewer records every returned entry is read; otherwise
								// exactly count entries are read.
								if (totalCount<=10){
									for (int i = 0; i < jsonArray.length(); i++) {
										OilStorageBean newbean1 = new OilStorageBean();
										JSONObject jsonObject2 = jsonArray
												.getJSONObject(i);
										newbean1.Limit = jsonObject2
												.getString("oil_amount");
										newbean1.OilName = jsonObject2
												.getString("oil_code");
										newbean1.OrderNo = jsonObject2
												.getString("order_num");
										newbean1.Amount = jsonObject2
												.getString("order_amount");
										newbean1.PaymentTime = jsonObject2
												.getString("order_create_time");
										newbean1.OrderType = jsonObject2
												.getString("order_by");
										newbean1.oil_price = jsonObject2
												.getString("oil_price");
										newbean1.discount = jsonObject2
												.getString("discount");
										newbean1.youhui = jsonObject2
												.getString("couponnum");
										datas.add(newbean1);
										
									}
								}else {
									// If count exceeds the entries returned, getJSONObject throws
									// when the index runs out; entries already added stay in
									// datas. Example: total 25, count 30, the loop stops at index
									// 25 with 25 rows kept.
									for (int i = 0; i < count; i++) {
										OilStorageBean newbean1 = new OilStorageBean();
										JSONObject jsonObject2 = jsonArray
												.getJSONObject(i);
										newbean1.Limit = jsonObject2
												.getString("oil_amount");
										newbean1.OilName = jsonObject2
												.getString("oil_code");
										newbean1.OrderNo = jsonObject2
												.getString("order_num");
										newbean1.Amount = jsonObject2
												.getString("order_amount");
										newbean1.PaymentTime = jsonObject2
												.getString("order_create_time");
										newbean1.OrderType = jsonObject2
												.getString("order_by");
										newbean1.oil_price = jsonObject2
												.getString("oil_price");
										newbean1.discount = jsonObject2
												.getString("discount");
										newbean1.youhui = jsonObject2
												.getString("couponnum");
										datas.add(newbean1);
									}
								}
								adapter2.notifyDataSetChanged();
								DialogUtils.closeProgressDialog();
								// An empty list still refreshes the adapter first, then shows the
								// "no messages yet" dialog.
								if (jsonArray.length() == 0) {
									View v = View.inflate(
											OilStorageListActivity.this,
											R.layout.warn, null);
									TextView b = (TextView) v
											.findViewById(R.id.know);
									TextView c = (TextView) v
											.findViewById(R.id.tixing);
									c.setText("您暂时还没有消息");
									AlertDialog alertDialog = new AlertDialog.Builder(
											OilStorageListActivity.this)
											.create();
									alertDialog.show();
									alertDialog.setContentView(v);

									b.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {

											OilStorageListActivity.this.finish();
										}
									});
								}
							} else {
								DialogUtils.closeProgressDialog();
								View v = View.inflate(
										OilStorageListActivity.this,
										R.layout.warn, null);
								TextView b = (TextView) v
										.findViewById(R.id.know);
								TextView c = (TextView) v
										.findViewById(R.id.tixing);
								c.setText("您暂时还没有消息");
								AlertDialog alertDialog = new AlertDialog.Builder(
										OilStorageListActivity.this).create();
								alertDialog.show();
								alertDialog.setContentView(v);

								b.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {

										OilStorageListActivity.this.finish();
									}
								});
							}

						} catch (JSONException e) {
							// Notifies the adapter so the entries added before the exception are
							// shown. The "no more data" toast appears only when count exceeds
							// totalCount + 10, e.g. with total 25 it first appears at count 40,
							// since 40 > 35.
							adapter2.notifyDataSetChanged();
							if (count>totalCount+10){
								DialogUtils.closeProgressDialog();
								Toast.makeText(OilStorageListActivity.this, "暂无更多数据",
										Toast.LENGTH_SHORT).show();
							}else {
								DialogUtils.closeProgressDialog();
								e.printStackTrace();
							}
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						DialogUtils.closeProgressDialog();
						Toast.makeText(OilStorageListActivity.this, "请求失败 请重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			// 重写getParams()方法，让Post方式请求携带参数
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				// The page size goes as text, e.g. "20" after one load-more.
				params.put("size", "" + count);
				return params;
			}
		};

		stringRequest.setShouldCache(false);
		// 加入请求队列
		requestQueue.add(stringRequest);

	}

	/**
	 * Ends the refresh and load-more animations and sets the refresh-time label text.
	 */
	private void onLoad() {
		lvAddressView.stopRefresh();
		lvAddressView.stopLoadMore();
		lvAddressView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The 1 ms delay runs the work on a later pass of the main loop; onLoad runs right after
		// the request is queued, before the response arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				count = 10;
					inits();
				// Setting the adapter again makes the list rebind from its first row.
				lvAddressView.setAdapter(adapter2);
				onLoad();
			}
		}, 1);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Requests the next ten on top of the rows already requested, e.g. 10 becomes 20.
				count = count + 10;
				inits();
				adapter2.notifyDataSetChanged();

				onLoad();
			}
		}, 1);

	}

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
