/*
 * Shows the logged-in user's saved bank cards in a swipe-to-reveal list and lets the user delete a
 * card or pick one for the calling screen. onCreate reads the saved login token; without one it
 * opens the login screen, and otherwise inits() POSTs the token to the list endpoint and appends
 * the parsed cards to datas. The adapter wraps each row in a SlideView and registers this activity
 * for slide events and for taps on the row's right-hand holder. onSlide shrinks the previously
 * opened row whenever another row slides, and a right-holder tap runs delete(), which posts the
 * card id and closes the screen on success.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.obsalia.bean.WithDrawalBankBean;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.ListViewCompat;
import com.obsalia.view.SlideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click and slide callbacks so the adapter can hand this activity to every row as
 * its slide listener and right-holder click handler.
 */
public class CardBankListActivity extends Activity implements AdapterView.OnItemClickListener, OnClickListener, SlideView.OnSlideListener {

	private ListViewCompat lvAddressView;
	private AppGlobal appGlobal;
	/**
	 * Rows shown by the adapter; only inits() appends to it, and the click handlers and delete()
	 * read it by position.
	 */
	private List<WithDrawalBankBean> datas = new ArrayList<WithDrawalBankBean>();
	private WithDrawalBankListAdapter adapter2;
	/**
	 * The SlideView that last reported status 2 (fully open); it is shrunk when another row
	 * slides, and item taps are ignored while it is still scrolled.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private String SettlementAccount;
	private String token;
	final String[] iid = { "" };
	/**
	 * Overwritten by getView with the bank id of whichever row was bound last.
	 */
	private int id;
	private TextView txtListAddBank;
	ImageView btn_back_addcard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_activity_bank_list);
		// The token lives under "logintoken" in the private "loginok" preferences; the default
		// empty string is treated as not logged in.
		SharedPreferences sh = getSharedPreferences("loginok", Activity.MODE_PRIVATE);
		this.token = sh.getString("logintoken", "");
		appGlobal = (AppGlobal) getApplication();

		lvAddressView = (ListViewCompat) findViewById(R.id.addressId);
		txtListAddBank = (TextView) findViewById(R.id.addlistbank);
		// 左上角的返回事件
		findViewById(R.id.btn_back_include).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 标题
		TextView title_tv = (TextView) findViewById(R.id.title_text);
		title_tv.setText("管理银行卡");
		txtListAddBank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() after starting the add-card screen so this list is not left beneath it.
				Intent intent = new Intent(CardBankListActivity.this, ByAddCodeAddCardActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// With no token, no request is sent and no adapter is created, so adapter2 stays null.
		if (token.equals("")) {
			Intent intent = new Intent(CardBankListActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			// inits() runs before adapter2 is assigned, which works because Volley delivers the
			// response on the main thread after onCreate has returned.
			inits();
			adapter2 = new WithDrawalBankListAdapter();
			lvAddressView.setAdapter(adapter2);
		}

		// This is the listener the list is given; a tap counts only if the row was not dragged,
		// close() returns true and neither this row nor the last opened row is scrolled, and then
		// it only logs the bank id.
		lvAddressView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bean's slideView is set in getView, so a row must have been bound before it
				// can be tapped.
				SlideView slideView = datas.get(position).slideView;
				if (slideView.ismIsMoveClick()) {

				} else {
					if (slideView.close()) {
						if (slideView.getScrollX() == 0) {
							if (mLastSlideViewWithStatusOn == null || mLastSlideViewWithStatusOn.getScrollX() == 0) {
								int iid = datas.get(position).getBankId();
								Log.i("info", "id===" + iid);
							}
						}
					}
				}
			}
		});

	}

	/**
	 * Shows a progress dialog, POSTs the token, and on code "0" reads data.list, turning each
	 * element's id, bank_name and card_ext into a WithDrawalBankBean appended to datas.
	 */
	private void inits() {
		DialogUtils.showProgressDialog(CardBankListActivity.this, "正在查询数据，请稍候...");
		Log.i("info", "--------------------------------------马上开始请求数据啦！!!!");
		final String url = "https://api.fuelapp.example/api/bank/list";
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("TAG", "response ->banklsit================================== " + response);

				try {

					JSONObject jsonObject = new JSONObject(response);
					WithDrawalBankBean bean = new WithDrawalBankBean();
					bean.banklistcode = jsonObject.getString("code");
					String msg = jsonObject.getString("message");
					// Any code other than "0" closes the dialog and shows a generic failure toast;
					// the server's message is read but not shown.
					if (bean.banklistcode.equals("0")) {
						JSONObject object1 = jsonObject.getJSONObject("data");
						JSONArray jsonArray = object1.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object2 = jsonArray.getJSONObject(i);
							WithDrawalBankBean banks = new WithDrawalBankBean();
							// The id arrives as a string; a non-numeric value makes parseInt throw
							// NumberFormatException, which the JSONException handler below does
							// not catch.
							banks.BankId = Integer.parseInt(object2.getString("id"));
							banks.SignatoryBank = object2.getString("bank_name");
							banks.SettlementAccount = object2.getString("card_ext");
							datas.add(banks);

							// Written on every pass, so the global bank id ends as the last card's
							// id; ids 3, 7, 9 leave "9".
							appGlobal.setBankid("" + banks.BankId);

						}
						// An empty list shows a warning dialog dismissed by its know button
						// instead of refreshing the adapter.
						if (jsonArray.length() == 0) {
							DialogUtils.closeProgressDialog();
							View v = View.inflate(CardBankListActivity.this, R.layout.warn, null);
							TextView b = (TextView) v.findViewById(R.id.know);
							TextView t = (TextView) v.findViewById(R.id.tixing);
							t.setText("您暂时还没有添加银行卡");
							final AlertDialog alertDialog = new AlertDialog.Builder(CardBankListActivity.this).create();
							alertDialog.show();
							alertDialog.setContentView(v);
							b.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
						} else {
							adapter2.notifyDataSetChanged();
							DialogUtils.closeProgressDialog();
						}
					} else {
						DialogUtils.closeProgressDialog();
						Toast.makeText(CardBankListActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(CardBankListActivity.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
					DialogUtils.closeProgressDialog();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// On a network or HTTP error only the dialog is closed and a toast shown; datas is
			// left as it was.
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
				DialogUtils.closeProgressDialog();

				Toast.makeText(CardBankListActivity.this, "操作失败 请重试", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				return map;
			}
		};
		// Caching is off so every call fetches the current list from the server.
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adapter over the outer datas list; each row is the item layout wrapped in a SlideView,
	 * recycled through convertView with its ViewHolder kept as the tag.
	 */
	public class WithDrawalBankListAdapter extends BaseAdapter {
		/**
		 * Position painted with the beijing background; -1 matches no position, so every row gets
		 * baise until setCntt is called.
		 */
		int cntt = -1;
		private LayoutInflater mInflater = getLayoutInflater();
		private Executor et = Executors.newFixedThreadPool(3);

		public int getCntt() {
			return cntt;
		}

		public void setCntt(int cntt) {
			this.cntt = cntt;
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		/**
		 * Returns the server bank id, not the position, as the row id.
		 */
		public long getItemId(int position) {
			return datas.get(position).getBankId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The direct cast relies on every view this adapter returns being a SlideView.
			SlideView slideView = (SlideView) convertView;
			ViewHolder vHolder = null;
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.item_withdrawal_bank, null);
				slideView = new SlideView(CardBankListActivity.this);
				slideView.setContentView(itemView);
				vHolder = new ViewHolder(slideView);
				slideView.setOnSlideListener(CardBankListActivity.this);
				slideView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) slideView.getTag();
			}
			if (cntt == position) {
				Log.i("info", "mmm适配器中==cntt==" + cntt + " - " + position);
				slideView.setBackgroundResource(R.color.beijing);
			} else {
				slideView.setBackgroundResource(R.color.baise);
			}
			WithDrawalBankBean item = datas.get(position);
			// The bean keeps the SlideView last bound at its position; once a view is recycled, an
			// earlier bean can still point to the same view.
			item.slideView = slideView;
			item.slideView.reset();
			Log.i("info", "适配器中==datas==" + datas + "");

			vHolder.SignatoryBank.setText(item.getSignatoryBank());
			// Picks the card background by exact bank name: four names map to z, g, n and js, and
			// any other name falls back to j.
			if (vHolder.SignatoryBank.getText().equals("中国银行")) {
				vHolder.linearLayout.setBackgroundResource(R.mipmap.z);
			} else if (vHolder.SignatoryBank.getText().equals("中国工商银行")) {
				vHolder.linearLayout.setBackgroundResource(R.mipmap.g);
			} else if (vHolder.SignatoryBank.getText().equals("中国农业银行")) {
				vHolder.linearLayout.setBackgroundResource(R.mipmap.n);
			} else if (vHolder.SignatoryBank.getText().equals("中国建设银行")) {
				vHolder.linearLayout.setBackgroundResource(R.mipmap.js);
			} else {
				vHolder.linearLayout.setBackgroundResource(R.mipmap.j);
			}
			// Only card_ext is shown, after a fixed mask.
			vHolder.SettlementAccount.setText("**** **** ****" + item.getSettlementAccount());

			// The shared handler is not told which row it belongs to, so onClick finds the row
			// through lvAddressView.getPosition().
			vHolder.rightHolder.setOnClickListener(CardBankListActivity.this);
			Log.i("info", "adapter中==listItemId==" + datas.get(position).getBankId());

			id = datas.get(position).getBankId();
			return slideView;

		}

		/**
		 * Only SignatoryBank, SettlementAccount, rightHolder and linearLayout are looked up; the
		 * other fields stay null.
		 */
		class ViewHolder {
			public TextView BankId;
			public TextView SignatoryBank;
			public TextView SignatoryBankBranch;
			public TextView SettlementAccount;
			public TextView SettlementType;
			public ViewGroup rightHolder;
			public LinearLayout linearLayout;

			ViewHolder(View convertView) {
				SignatoryBank = (TextView) convertView.findViewById(R.id.txtBankName);
				SettlementAccount = (TextView) convertView.findViewById(R.id.txtCardNo);

				rightHolder = (ViewGroup) convertView.findViewById(R.id.right_holder);
				linearLayout = (LinearLayout) convertView.findViewById(R.id.llBankCard);

			}
		}

	}

	@Override
	public void onSlide(View view, int status) {

		// Skipping the view that is itself sliding keeps a row from shrinking itself while it
		// moves.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: the slide view is fully open
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.right_holder:
			// The row comes from lvAddressView.getPosition(); delete() reads that position again
			// later, when Volley builds the request parameters.
			SettlementAccount = datas.get(lvAddressView.getPosition()).getSettlementAccount();
			delete();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SlideView slideView = datas.get(position).slideView;
		if (slideView.ismIsMoveClick()) {
			// 滑动的时候点击
		} else {
			if (slideView.close()) {
				if (slideView.getScrollX() == 0) {
					if (mLastSlideViewWithStatusOn == null || mLastSlideViewWithStatusOn.getScrollX() == 0) {
						Toast.makeText(CardBankListActivity.this, "onItemClick position=" + position, Toast.LENGTH_SHORT).show();
						int iid = datas.get(position).getBankId();
						Log.i("info", "id===" + iid);
						appGlobal.setPositionss(position);
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		}

	}

	/**
	 * Shows a progress dialog and POSTs the token and the selected bank id; on code "0" it
	 * finishes the activity rather than removing the row from datas.
	 */
	private void delete() {

		DialogUtils.showProgressDialog(CardBankListActivity.this, "正在删除数据，请稍候...");
		Log.i("info", "--------------------------------------马上开始请求数据啦！!!!");
		final String url = "https://api.fuelapp.example/api/bank/del";
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("TAG", "delete ->======================================= " + response);

				try {

					JSONObject jsonObject = new JSONObject(response);
					WithDrawalBankBean bean = new WithDrawalBankBean();

					bean.banklistcode = jsonObject.getString("code");
					if (bean.banklistcode.equals("0")) {
						DialogUtils.closeProgressDialog();
						// The toast can still be shown after finish() because the activity has not
						// yet been destroyed.
						finish();
						Toast.makeText(CardBankListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					} else {
						DialogUtils.closeProgressDialog();
						Toast.makeText(CardBankListActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(CardBankListActivity.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
					DialogUtils.closeProgressDialog();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
				DialogUtils.closeProgressDialog();
				Toast.makeText(CardBankListActivity.this, "操作失败 请重试", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				// Evaluated when Volley builds the body, not when delete() is called, so the
				// position is read at that later moment.
				map.put("id", "" + datas.get(lvAddressView.getPosition()).getBankId());
				return map;
			}
		};
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses and resumes the analytics session in step with the activity.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
