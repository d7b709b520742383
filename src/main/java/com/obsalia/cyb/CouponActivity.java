/*
 * Shows the logged-in user's coupons in a pull-to-refresh list, and when coupon choosing is
 * enabled it returns the tapped coupon to the caller. onCreate resets the stored coupon amount and
 * reads the saved login token. With no token it opens the login screen; otherwise inits() fetches
 * the list. inits() posts the token and a page size (count) with Volley and rebuilds datas from
 * the JSON reply. Refresh resets count to 10 and load-more grows it by 10, each re-running the
 * whole request. A picked coupon is handed back through AppGlobal setters before finishing with
 * RESULT_OK.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.obsalia.bean.CouponBean;
import com.obsalia.myadapter.CouponListAdapter;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券页面
 *
 */
public class CouponActivity extends Activity  implements XListView.IXListViewListener{
	ImageView back;
	/**
	 * Not read anywhere in this class.
	 */
	private boolean isChecked = true; 
	private String token,proId;
	/**
	 * Backing list shared with adapter2; inits() clears and refills it in place, so the adapter
	 * keeps the same list and only needs notifyDataSetChanged.
	 */
	private List<CouponBean> datas = new ArrayList<CouponBean>();
	private CouponListAdapter adapter2;
	private AppGlobal appGlobal;
	LinearLayout rule;
	private XListView lvAddressView;
	private Handler mHandler = new Handler();
	/**
	 * Number of coupons requested and parsed; starts at 10 and grows by 10 on each load-more, for
	 * example 10, then 20, then 30.
	 */
	int count=10;
	/**
	 * Server-reported coupon total from the last successful reply; the JSON error branch compares
	 * it with count to detect the end of the list.
	 */
	int totalCount=0;
	String total;
	/**
	 * Order amount passed in by the launching screen, set on each item tap.
	 */
	private Double pay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);

		appGlobal=(AppGlobal) getApplicationContext();
		// Cleared on every entry, so a caller that gets RESULT_OK from the back button reads an
		// empty coupon amount.
		appGlobal.setCouponAmount("");
		token = getSharedPreferences("loginok", Context.MODE_PRIVATE).getString("logintoken", "");
		back=(ImageView) findViewById(R.id.btn_back_coupon);
		rule = (LinearLayout) findViewById(R.id.rule_coupon);
		lvAddressView = (XListView) findViewById(R.id.coupon_listview);;	
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);	
				finish();
			}
		});
	
		rule.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(CouponActivity.this,WebView_HelpActivity.class);
				intent.putExtra("helpBean", "http://weixin.oilservice.example/app/service/rules.html");
				intent.putExtra("title", "优惠券使用规则");
				startActivity(intent);
			}
		});
				
		// Picks a region id: the current city id if a city name is set, else the default city,
		// else the fixed fallback when the default city name is empty.
		if(appGlobal.getCityName()==null){
			if(appGlobal.getDefaultCityName().equals("")){
				proId ="110000";
			}else{
				proId=appGlobal.getDefaultCity();
			}	
		}else{
			proId=appGlobal.getCityId();
		}		
		
		// An empty token means no saved login, so the user is sent to login and this screen closes
		// without loading.
		if(token.equals("")){
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		}else{
			inits();
			// The adapter is created right after the request is queued; this works because the
			// reply arrives later through Volley's callback.
			adapter2= new CouponListAdapter(this,datas);	
			lvAddressView.setAdapter(adapter2);

			lvAddressView.setPullLoadEnable(true);
			lvAddressView.setXListViewListener(this);
		}
		
		// Registered even on the no-token path; it only acts when AppGlobal's checket flag is set.
		lvAddressView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			View view = View.inflate(getApplicationContext(), R.layout.item_coupons_info, null);

			@Override
			public void onItemClick(AdapterView<?> parent,View view, final int position, long id) {
				if(appGlobal.isChecket()){
					Intent intent = getIntent();
					pay=Double.parseDouble(intent.getStringExtra("pay"));
					// List positions are one ahead of datas indices, so position N reads
					// datas[N-1]. The coupon_rule value is parsed as a minimum order amount, for
					// example pay 80 against rule 100 shows the toast and selects nothing.
					if(pay<Double.parseDouble(datas.get(position-1).getRemark())){
						Toast.makeText(CouponActivity.this,"超过"+datas.get(position-1).getRemark()+"元可用",Toast.LENGTH_SHORT).show();
					}else if(datas.get(position-1).getStatus().equals("1")){
						datas.get(position-1).getId();
						appGlobal.setCouponId(datas.get(position-1).getId());
						appGlobal.setCouponAmount(datas.get(position-1).getAmount());
						appGlobal.setYhqFlag(true);//选择了优惠券
						setResult(RESULT_OK);	
						finish();
					}
				}
			}
		});
		
	}
	
	/**
	 * Sends a POST whose form fields come from getParams at send time, so the current count is
	 * used. Shows a progress dialog that every reply path closes.
	 */
	private void inits(){
		DialogUtils.showProgressDialog(this, "");
		
		Log.i("info","--------------------------------------马上开始请求数据啦！!!!");
		String url = "https://api.oilservice.example/api/coupon"+ "/" +"selectcoupon" ;


		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TAG","response ->优惠券============================================= " + response);
						try {
							// Cleared before parsing, so each reply replaces the list rather than
							// appending to it.
							datas.clear();
							
							JSONObject jsonObject = new JSONObject(response);
							CouponBean newbean = new CouponBean();
							newbean.code = jsonObject.getString("code");
							if(newbean.code.equals("0")){
								JSONObject jsonObject1 = jsonObject.getJSONObject("data");
								total = jsonObject1.getString("total");
								totalCount = Integer.parseInt(total);
								JSONArray jsonArray = jsonObject1.getJSONArray("list");
								// With 10 or fewer coupons every returned entry is read; otherwise
								// exactly count entries are read, whatever the array length.
								if(totalCount <= 10){
									for (int i = 0; i < jsonArray.length(); i++) {
										CouponBean newbean1 = new CouponBean();
										JSONObject jsonObject2 = jsonArray.getJSONObject(i);
										newbean1.id = jsonObject2.getInt("id");
										newbean1.coupon_type = jsonObject2.getString("coupon_type");
										newbean1.Amount = jsonObject2.getString("coupon_amount");
										newbean1.ExpiryTime = jsonObject2.getString("coupon_expiration");
										newbean1.Remark = jsonObject2.getString("coupon_rule");
										newbean1.Status = jsonObject2.getString("coupon_status");
										datas.add(newbean1);
									}									
								}else{
									// If the array holds fewer than count entries, getJSONObject
									// throws JSONException. The entries already added stay in
									// datas, and the catch block runs.
									for (int i = 0; i < count; i++) {
										CouponBean newbean1 = new CouponBean();
										JSONObject jsonObject2 = jsonArray.getJSONObject(i);
										newbean1.id = jsonObject2.getInt("id");
										newbean1.coupon_type = jsonObject2.getString("coupon_type");
										newbean1.Amount = jsonObject2.getString("coupon_amount");
										newbean1.ExpiryTime = jsonObject2.getString("coupon_expiration");
										newbean1.Remark = jsonObject2.getString("coupon_rule");
										newbean1.Status = jsonObject2.getString("coupon_status");
										datas.add(newbean1);
									}
								}
								adapter2.notifyDataSetChanged();
								DialogUtils.closeProgressDialog();
								
								// An empty list on a success code shows the "no coupons yet"
								// dialog; its button closes the screen.
								if (jsonArray.length() == 0) {
									View v=View.inflate(CouponActivity.this, R.layout.warn, null);
									TextView b = (TextView) v.findViewById(R.id.know);
									TextView tixing = (TextView) v.findViewById(R.id.tixing);
									tixing.setText("您暂时还没有优惠券");
									final AlertDialog alertDialog = new AlertDialog.Builder(CouponActivity.this).create();
									alertDialog.show();
									alertDialog.setContentView(v);
									b.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											finish();
										}
									});
								} 
							}else{
								DialogUtils.closeProgressDialog();
								View v=View.inflate(CouponActivity.this, R.layout.warn, null);
								TextView b = (TextView) v.findViewById(R.id.know);
								TextView tixing = (TextView) v.findViewById(R.id.tixing);
								tixing.setText("您暂时还没有优惠券");
								final AlertDialog alertDialog = new AlertDialog.Builder(CouponActivity.this).create();
								alertDialog.show();
								alertDialog.setContentView(v);
								b.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										finish();
									}
								});
							}
						} catch (JSONException e) {
							adapter2.notifyDataSetChanged();
							// Short-array case from the else branch above. Example with totalCount
							// 25: count 30 fails 30 > 35 and only logs, while count 40 passes and
							// shows "no more data".
							if(count>(totalCount+10)){
								DialogUtils.closeProgressDialog();
								Toast.makeText(CouponActivity.this, "暂无更多数据",Toast.LENGTH_SHORT).show();
							}else{
								DialogUtils.closeProgressDialog();
								e.printStackTrace();
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						DialogUtils.closeProgressDialog();
						Toast.makeText(CouponActivity.this, "失败 请重试", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				map.put("size", count+"");
				return map;
			}
		};
		// Caching is off so each refresh or load-more fetches fresh data.
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
		
	}

	/**
	 * 结束下拉刷新和加载更多
	 */
	private void onLoad() {
		lvAddressView.stopRefresh();
		lvAddressView.stopLoadMore();
		lvAddressView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Runs on the next main-thread turn. onLoad runs as soon as the request is queued, before
		// the reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				count=10;
				inits();
				// Re-attaches the same adapter to the list view.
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
				// Grows the page by 10 and refetches from the start. The reply clears datas, so
				// the whole list is reloaded, not just the next 10.
				count=count+10;
				inits();
				adapter2.notifyDataSetChanged();
				onLoad();
			}
		}, 1);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the analytics SDK records time spent on this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
