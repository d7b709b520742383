/*
 * Shows the signed-in user's wallet balance history in a list that supports pull-to-refresh and
 * load-more. Every fetch goes through inits(), which POSTs the stored login token and the current
 * size count. It then clears the shared datas list and refills it, and adapter2 renders that list.
 * Refresh resets count to 10 and load-more raises it by 10, so each fetch asks for the whole
 * history up to count rather than just the next page. When the response marks the history as
 * empty, an empty-state image and a dialog appear, and tapping the dialog's button closes the
 * screen.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.WalletMingxiBean;
import com.obsalia.myadapter.WalletMingxiListAdapter;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 钱包余额的详情页面 **/
public class YueDetailActivity extends Activity implements XListView.IXListViewListener{
	private AppGlobal appGlobal;
	ImageView back;
	private String token;
	private WalletMingxiListAdapter adapter2;
	private List<WalletMingxiBean> datas = new ArrayList<WalletMingxiBean>();
	private XListView lvAddressView;
	private Handler mHandler = new Handler();
	private TextView txtMore;
	ImageView mNullDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuedetailactivity);
		// The token comes from the "loginok" preferences, and an empty string is sent when no
		// login was saved.
		token = getSharedPreferences("loginok",Context.MODE_PRIVATE).getString("logintoken","");
		findViewById(R.id.btn_back_include).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						YueDetailActivity.this.finish();

					}
				});
		((TextView) findViewById(R.id.title_text)).setText("明细");
		appGlobal = (AppGlobal) getApplicationContext();
		mNullDatas = (ImageView) findViewById(R.id.NullDatas);
		lvAddressView = (XListView) findViewById(R.id.yue_listview);
		// The request is asynchronous, so datas is still empty when the log below runs. The
		// adapter is created right after, before any response can be delivered, which is why the
		// callback can already use adapter2.
		inits();
		Log.i("info","解析后==datas=="+datas.size());
		adapter2 = new WalletMingxiListAdapter(this,datas);
		lvAddressView.setAdapter(adapter2);
		// Enabling pull-load shows the footer that triggers onLoadMore. This activity is both the
		// refresh listener and the load-more listener.
		lvAddressView.setPullLoadEnable(true);
		lvAddressView.setXListViewListener(this);

	}

	/**
	 * Fetches up to count records and rebuilds datas from scratch. The progress dialog opened here
	 * is closed again in each handled outcome below: success, empty history, non-zero code, JSON
	 * failure or network error.
	 */
	private void inits(){
		DialogUtils.showProgressDialog(this,"正在查询数据，请稍候..." );
		Log.i("info","--------------------------------------马上开始请求数据啦！!!");
		String url = "https://api.oilwallet.example/api/wallet/ioinfo";
		RequestQueue requestQueue;
		//实例化请求队列
		requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		/**
		 * 实例化StringRequest
		 * 1个参数：请求的方法  POST 和GET   （Request.Method.POST）
		 * 2个参数：请求的网络地址
		 * 3个参数：请求的回调（Listener<String>）
		 * 4个参数：请求的错误回调 (ErrorListener)
		 **/
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("TAG", "response ->===================================================== "+response);
				try {
					// Clearing first makes each response replace the list instead of appending to
					// it, which matches a request for the first count records.
					datas.clear();
					JSONObject jsonObject = new JSONObject(response);
					WalletMingxiBean newbean = new WalletMingxiBean();
					newbean.walldetaicode = jsonObject.getString("code");
					if (newbean.walldetaicode.equals("0")) {
						JSONObject info = jsonObject.getJSONObject("data");
						// total is kept as a string so the literal "false" can mark an empty
						// history before the value is parsed as a number.
						total = info.getString("total");
						if(total.equals("false")){
							DialogUtils.closeProgressDialog();
							lvAddressView.setVisibility(View.GONE);
							mNullDatas.setVisibility(View.VISIBLE);
							View view = View.inflate(YueDetailActivity.this, R.layout.warn, null);
							TextView know = (TextView) view.findViewById(R.id.know);
							TextView txt = (TextView) view.findViewById(R.id.tixing);
							txt.setText("您暂时还没有消息");
							AlertDialog dialog = new AlertDialog.Builder(YueDetailActivity.this).create();
							dialog.show();
							dialog.setContentView(view);
							know.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									YueDetailActivity.this.finish();
								}
							});
						}else{
								// Any other total must parse as an integer. tt keeps it for the
								// no-more-data check in the catch block.
								tt = Integer.parseInt(total);
								JSONArray list = info.getJSONArray("list");
								// With at most 10 records the loop follows the list's own length.
								// Above that it reads exactly count entries.
								if (tt <= 10){
									for (int j = 0; j < list.length(); j++) {
										WalletMingxiBean bean2 = new WalletMingxiBean();
										JSONObject expenses2 = list.getJSONObject(j);
										bean2.Direction =  expenses2.getString("wallet_type");
										bean2.PaymentTime =  expenses2.getString("wallet_update_time");
										bean2.SettlementAccount =  expenses2.getString("wallet_balance");
										bean2.Amount =  expenses2.getString("wallet_amount");
										datas.add(bean2);
									}
								}else{
									// If the list holds fewer than count entries, getJSONObject
									// throws JSONException once j passes the end. The rows already
									// added stay in datas, and the catch block renders them. For
									// example, count 20 with a 15-entry list adds rows 0 to 14 and
									// then jumps to the catch.
									for (int j = 0; j < count; j++) {
										WalletMingxiBean bean2 = new WalletMingxiBean();
										JSONObject expenses2 = list.getJSONObject(j);
										bean2.Direction =  expenses2.getString("wallet_type");
										bean2.PaymentTime =  expenses2.getString("wallet_update_time");
										bean2.SettlementAccount =  expenses2.getString("wallet_balance");
										bean2.Amount =  expenses2.getString("wallet_amount");
										datas.add(bean2);
									}
								}
								adapter2.notifyDataSetChanged();
								DialogUtils.closeProgressDialog();
								// Resizes the list to the combined height of its rows so every
								// loaded entry is laid out.
								setHight(lvAddressView,YueDetailActivity.this);
						}
					} else {
						// Any code other than "0" gets the same dialog as an empty history, and
						// tapping its button closes the activity.
						DialogUtils.closeProgressDialog();
						View view = View.inflate(YueDetailActivity.this, R.layout.warn, null);
						TextView know = (TextView) view.findViewById(R.id.know);
						TextView txt = (TextView) view.findViewById(R.id.tixing);
						txt.setText("您暂时还没有消息");
						AlertDialog dialog = new AlertDialog.Builder(YueDetailActivity.this).create();
						dialog.show();
						dialog.setContentView(view);
						know.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								YueDetailActivity.this.finish();
							}
						});
					}
				} catch (JSONException e) {
					// Missing keys or a list shorter than count end up here. Rows parsed before
					// the failure are still rendered.
					adapter2.notifyDataSetChanged();
					setHight(lvAddressView,YueDetailActivity.this);
					// count grows by 10 per load-more, so a count above tt + 10 means the request
					// asked well past the end. With tt 15, a count of 20 or 25 only prints the
					// trace, while a count of 30 shows the no-more-data toast.
					if (count > tt + 10) {
						DialogUtils.closeProgressDialog();
						Toast.makeText(YueDetailActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
					} else {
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
				// Network or server errors leave datas unchanged and only show a retry toast.
				Toast.makeText(YueDetailActivity.this, "失败 请重试", Toast.LENGTH_SHORT).show();
			}

		}

		) {
	  /* POST所需要传递的参数可以在这里写 */
			@Override
			protected Map<String, String> getParams() {
				// size carries count, so the server is asked for the first count records each
				// time.
				Map<String, String> params = new HashMap<String, String>();
				params.put("token",token);
				params.put("size",count+"");
				return params;
			}
		};

		//关闭缓存
		stringRequest.setShouldCache(false);
		//添加请求到请求队列中
		requestQueue.add(stringRequest);

	}

	/**
	 * Stops the header and footer indicators at once. The callers run this without waiting for the
	 * response, so the spinner ends before the new data arrives.
	 */
	private void onLoad() {
		lvAddressView.stopRefresh();
		lvAddressView.stopLoadMore();
		lvAddressView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The 1 ms post runs the reset on the main thread after the current refresh callback has
		// returned.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				count = 10;
				inits();
				// Reattaching the same adapter makes the list rebuild its rows from datas.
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
				// Load-more asks again for the whole history with 10 more records (10 becomes 20)
				// rather than fetching only the next 10.
				count = count + 10;
				inits();
				adapter2.notifyDataSetChanged();
				onLoad();
			}
		}, 1);
	}

	/**
	 * Gives the list a fixed height equal to the sum of its row heights plus 50 dp. Each row is
	 * built with getView and measured with unspecified specs through measure(0, 0). For example, 3
	 * rows of 120 px at density 2 give 360 + 100 = 460 px.
	 */
	public static void setHight(ListView listView, Activity owa) {
		ListAdapter adapter = listView.getAdapter();
		// Without an adapter there are no rows to measure, so the height is left as it is.
		if (adapter == null) {
			return;
		}

		DisplayMetrics dm = new DisplayMetrics();
		owa.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int totalHeight = 0;
		int cnt = adapter.getCount();
		for (int i = 0; i < cnt; i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Needs the list to already have layout params, which it has once it sits in a layout.
		params.height = (int) (totalHeight + 50 * density);
		listView.setLayoutParams(params);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	/**
	 * Number of records requested per fetch. It starts at 10, is reset to 10 on refresh and is
	 * raised by 10 on each load-more.
	 */
	int count = 10;
	/**
	 * Record total from the last parsed response, compared against count in the catch block.
	 */
	int tt = 0;
	/**
	 * Raw total string from the response, where "false" marks an empty history.
	 */
	String total;
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume so the analytics SDK can time this screen.
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}
}
