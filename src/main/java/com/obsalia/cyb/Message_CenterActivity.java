/*
 * Shows the signed-in user's messages in a list whose rows can be swiped sideways to reveal a
 * delete area. onCreate reads the saved login token. With no token it opens the login screen and
 * closes; otherwise inits() posts the token and appends the returned messages to the shared list
 * of NewBean items, which MessageListAdapter renders. getView stores each row's SlideView on its
 * bean so the click handlers can reach it by position, and onSlide keeps only one row open at a
 * time. Tapping a row's right holder copies that item's id into the id field and delete() posts
 * it, finishing the activity on success.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.obsalia.bean.MessageBean;
import com.obsalia.bean.NewBean;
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

public class Message_CenterActivity extends Activity implements
		SlideView.OnSlideListener, View.OnClickListener {

	/**
	 * Application object, read for the city fields and for the shared Volley request queue.
	 */
	private AppGlobal appGlobal;
	private MessageListAdapter adapter2;
	/**
	 * Row that last reported slide status 2 in onSlide; it is shrunk when a different row starts
	 * sliding.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	ListViewCompat lvAddressView;
	ImageView back;
	private String proId;
	private String token;
	/**
	 * Message id for delete(); onClick sets it before delete() builds the request, and getParams
	 * reads it when Volley builds the body.
	 */
	private int id;

	private int yhqID;

	/**
	 * Status of the last tapped item; onActivityResult reloads the list only when this is 0.
	 */
	private int status;
	/**
	 * Request code that onActivityResult checks before deciding whether to reload.
	 */
	public static final int CALL_YOUHUIQUAN_ACTIVITY = 3;// 获取优惠券

	LinearLayout linearLayout_null;
	int newid = -1;
	private int state;
	private List<MessageBean> datas = new ArrayList<MessageBean>();;
	/**
	 * Items shown by the adapter, filled by inits and read by position in the click handlers and
	 * getView.
	 */
	List<NewBean> list = new ArrayList<NewBean>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagecenter);
		findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Message_CenterActivity.this.finish();
	            }
	     });
		((TextView) findViewById(R.id.title_text)).setText("消息中心");
		appGlobal = (AppGlobal) getApplicationContext();
		// The token is stored under "logintoken" in the "loginok" preferences; the empty-string
		// default is treated as not signed in.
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
		lvAddressView = (ListViewCompat) findViewById(R.id.message_center_listview);

		// In this branch the adapter is never created; the item listener below is still attached.
		if (token.equals("")) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			// inits runs before adapter2 is assigned, but Volley delivers the response later on
			// the main thread, after onCreate has set adapter2, so notifyDataSetChanged finds it.
			inits();
			adapter2 = new MessageListAdapter();
			lvAddressView.setAdapter(adapter2);
		}
		lvAddressView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Remember the tapped item's status for onActivityResult.
				status=list.get(position).getNewstatus();
				SlideView v = list.get(position).slideView;
				if (v.ismIsMoveClick()) {
					list.get(position).getNewid();
				} else {
					if (v.close()) {
						if (v.getScrollX() == 0) {
							if (mLastSlideViewWithStatusOn != null
									&& mLastSlideViewWithStatusOn.getScrollX() == 0) {
							}
						}

					}
				}
			}
		});

	}



	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_holder:
			// The item is taken at the position the list view reports, and its server id is stored
			// for delete().
			id=list.get(lvAddressView.getPosition()).getNewid();
			delete();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the token to the message list endpoint behind a progress dialog. Code "0" appends each
	 * entry of data.list to list and refreshes the adapter; any other code shows a "no messages
	 * yet" dialog whose button closes the screen; a parse or network error closes the dialog and
	 * shows a toast.
	 */
	private void inits() {

		DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");

		Log.i("info", "--------------------------------------马上开始请求数据啦！!!!");
		String url = "https://api.example/api/message/list";
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();

		// 使用Post方式请求通过URL获取JSON数据
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TAG", "response ->===================================================== "
								+ response);

						try {
							JSONObject jsonObject = new JSONObject(response);
							NewBean newbean = new NewBean();
							newbean.newcode = jsonObject.getString("code");
							// The code is compared as a string, so only the exact text "0" counts
							// as success.
							if (newbean.newcode.equals("0")) {
								JSONObject jsonObject1 = jsonObject
										.getJSONObject("data");
								JSONArray jsonArray = jsonObject1
										.getJSONArray("list");
								for (int i = 0; i < jsonArray.length(); i++) {
									NewBean newbean1 = new NewBean();
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									newbean1.newid = jsonObject2.getInt("id");
									// After the loop newid holds the id of the last entry, or
									// stays -1 when the list is empty.
									newid=newbean1.newid;
									newbean1.newtitle = jsonObject2.getString("msg_title");
									newbean1.newcontent=jsonObject2.getString("msg_content");
									newbean1.newdatetime = jsonObject2.getString("msg_datetime");
									newbean1.newstatus = jsonObject2
											.getInt("msg_status");
									list.add(newbean1);
								}
								adapter2.notifyDataSetChanged();
								DialogUtils.closeProgressDialog();
							} else {
								DialogUtils.closeProgressDialog();
								View v = View.inflate(
										Message_CenterActivity.this,
										R.layout.warn, null);
								TextView b = (TextView) v
										.findViewById(R.id.know);
								TextView c = (TextView) v
										.findViewById(R.id.tixing);
								c.setText("您暂时还没有消息");
								AlertDialog alertDialog = new AlertDialog.Builder(
										Message_CenterActivity.this).create();
								// The custom warn layout is set after show(), replacing the
								// dialog's default content.
								alertDialog.show();
								alertDialog.setContentView(v);

								b.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {

										Message_CenterActivity.this.finish();
									}
								});
							}

						} catch (JSONException e) {
							DialogUtils.closeProgressDialog();
							Toast.makeText(Message_CenterActivity.this, "获取数据失败 请重试",
									Toast.LENGTH_SHORT).show();

							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						DialogUtils.closeProgressDialog();
						Toast.makeText(Message_CenterActivity.this, "失败 请重试", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			// 重写getParams()方法，让Post方式请求携带参数
			@Override
			protected Map<String, String> getParams() {
				// Volley calls this while building the POST body; the token is sent as a form
				// field.
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				return params;
			}
		};

		// Caching is off, so each call goes to the server again.
		stringRequest.setShouldCache(false);
		// 加入请求队列
		requestQueue.add(stringRequest);

	}

	/**
	 * Posts the token and the stored id to the delete endpoint. On code "0" it toasts and closes
	 * the screen instead of removing the row; any other code toasts the server's message field.
	 */
	private void delete() {

		DialogUtils.showProgressDialog(this, "正在删除数据，请稍候...");

		Log.i("info", "--------------------------------------马上开始请求数据啦！!!!");
		String url = "https://api.example/api/message/del";
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();

		// 使用Post方式请求通过URL获取JSON数据
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TAG", "response ->===================================================== "
								+ response);

						try {
							JSONObject jsonObject = new JSONObject(response);
							NewBean newbean = new NewBean();
							newbean.newcode = jsonObject.getString("code");
							newbean.newMessage=jsonObject.getString("message");
							if (newbean.newcode.equals("0")) {
								DialogUtils.closeProgressDialog();
								Toast.makeText(Message_CenterActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								finish();
							}else{
								DialogUtils.closeProgressDialog();
								Toast.makeText(Message_CenterActivity.this, "newbean.newMessage,"+newbean.newMessage, Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							DialogUtils.closeProgressDialog();
							Toast.makeText(Message_CenterActivity.this, "删除失败 请重试",
									Toast.LENGTH_SHORT).show();

							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						DialogUtils.closeProgressDialog();
						Toast.makeText(Message_CenterActivity.this, "注册失败了 请重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			// 重写getParams()方法，让Post方式请求携带参数
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				// The int id is sent as its decimal text, e.g. 42 becomes "42".
				params.put("id", id+"");
				return params;
			}
		};

		stringRequest.setShouldCache(false);
		// 加入请求队列
		requestQueue.add(stringRequest);

	}


	/**
	 * 返回结果成功时刷新页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for CALL_YOUHUIQUAN_ACTIVITY triggers a reload, and only when
		// the last tapped item had status 0.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CALL_YOUHUIQUAN_ACTIVITY:
				if(status==0){
					inits();
					adapter2.notifyDataSetChanged();
				}
				break;

			}
		}

	}

	/**
	 * Renders list as rows, each an item_message_info layout wrapped in a SlideView so it can be
	 * swiped open.
	 */
	private class MessageListAdapter extends BaseAdapter {

		/**
		 * Position drawn with the highlight colour; -1 highlights no row. setCntt changes it.
		 */
		int selectedPosition = -1;
		private Executor executor;
		private LayoutInflater mInflater;

		MessageListAdapter() {
			mInflater = getLayoutInflater();
			executor = Executors.newFixedThreadPool(3);
		}

		public int getCntt() {
			return selectedPosition;
		}

		public void setCntt(int cntt) {
			this.selectedPosition = cntt;
		}

		@Override
		public int getCount() {
			Log.e("list.size=========", "" + list.size());
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * The row id is the server message id, not the list position.
		 */
		public long getItemId(int position) {
			return list.get(position).getNewid();
		}

		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// Recycled views are reused: a new SlideView and holder are built only when
			// convertView is null, and the holder travels in the view's tag.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = mInflater.inflate(
						R.layout.item_message_info, null);

				slideView = new SlideView(Message_CenterActivity.this);
				slideView.setContentView(itemView);

				holder = new ViewHolder(slideView);
				// Every row reports its slides to the activity's onSlide, which keeps a single row
				// open.
				slideView.setOnSlideListener(Message_CenterActivity.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}

			/**
			 * 点击的时候改变背景色
			 *
			 * */

			if (selectedPosition == position) {
				slideView.setBackgroundResource(R.color.beijing);
			} else {
				slideView.setBackgroundResource(R.color.baise);

			}
			final NewBean item = list.get(position);
			// Binding the current row view to the bean lets the item-click handler reach it by
			// position; reset is called on every bind because recycled views may come from another
			// item.
			item.slideView = slideView;
			item.slideView.reset();
			Log.i("info", "适配器中==datas==" + datas);

			holder.MessageTitle.setText(item.getNewtitle());
			holder.BriefMessage.setText(item.getNewcontent());
			holder.CreateTime.setText(item.getNewdatetime());
			// Final copy so the anonymous listeners below can use the holder.
			final ViewHolder holder2=holder;
			// "chakannow" copies the item's full content into guanggao and swaps to the detail
			// panel; "chakandetal" swaps back.
			holder.chakannow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder2.chakannow.setVisibility(View.GONE);
					holder2.chakandetal.setVisibility(View.VISIBLE);
					holder2.guanggao.setText(item.getNewcontent());
				}
			});

			holder.chakandetal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder2.chakannow.setVisibility(View.VISIBLE);
					holder2.chakandetal.setVisibility(View.GONE);
				}
			});

			holder.rightHolder.setOnClickListener(Message_CenterActivity.this);

			Log.i("info", "adapter中==listItemId==" + list.get(position).getNewid());

			// Overwritten on every bind, so it holds the status of the row bound last.
			state = item.getNewstatus();

			return slideView;
		}

		/**
		 * Looks up the row's child views once per new row so rebinding avoids repeated
		 * findViewById calls.
		 */
		class ViewHolder {

			public TextView MessageTitle;
			public TextView BriefMessage;
			public ImageView MessageType;
			public TextView Status;
			public TextView CreateTime;
			public TextView MessageContent;
			public TextView id;
			public ViewGroup rightHolder;
			public LinearLayout chakandetal;
			public LinearLayout chakannow;
			public TextView guanggao;

			ViewHolder(View view) {

				MessageTitle = (TextView) view.findViewById(R.id.MessageTitle);
				BriefMessage = (TextView) view.findViewById(R.id.BriefMessage);
				CreateTime = (TextView) view.findViewById(R.id.CreateTime);
				guanggao=(TextView)view.findViewById(R.id.guanggao);
				chakannow=(LinearLayout)view.findViewById(R.id.chakannow);
				chakandetal=(LinearLayout)view.findViewById(R.id.chakannow_detal);

				rightHolder = (ViewGroup) view.findViewById(R.id.right_holder);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the analytics library can time each visit to this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


}
