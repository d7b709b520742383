/*
 * Runs a settlement request screen: the user picks a city, sees each fuel grade's price and
 * remaining litres, enters an amount, attaches an invoice photo, and submits. onCreate resolves
 * the city, then inits1 loads the served areas and, if any exist, chains into inits, which loads
 * the grade list that display() reads at index oilID. Submitting runs a two-step upload:
 * TryUploadThread posts the bitmap as multipart, reqSuccessListener takes the returned image path,
 * and upLoadothers posts that path with the amount, grade and area. Fields such as jsonArray,
 * oilID, oil_sale, v_today, myBitmap, imgName and messageString carry state between these steps,
 * so each step depends on the one before it having run.
 */
package com.obsalia.cyb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.CardInfoBean;
import com.obsalia.bean.OilBean;
import com.obsalia.myadapter.AddOil_adapter;
import com.obsalia.utils.BitmapUtils;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.Getspeed;
import com.obsalia.utils.MultipartRequest;
import com.obsalia.utils.MultipartRequestParams;
import com.obsalia.utils.TPublic;
import com.obsalia.utils.ToastUtils;
import com.obsalia.utils.RoundProgressBar;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener only for the cancel button; every other control gets an
 * anonymous listener in initView.
 */
@SuppressLint("HandlerLeak")
public class BillSettlement extends Activity implements OnClickListener {
	/**
	 * inits1 and inits both post to this one endpoint. Each reads a different field from the
	 * "data.list" array: inits1 reads area_code and city_name, and inits reads oil_code,
	 * oil_price, oil_type and surplus.
	 */
	String url_home="https://api.settlement-service.example/api/home/homeinfo";

	private ImageView test;
	private static final String TAG = "1";
	View popup_covers_up;
	/**
	 * Litres for the typed amount, computed as amount divided by price. Submit rejects the form
	 * when this exceeds the selected grade's surplus.
	 */
	private float v_today;
	private Bitmap myBitmap;
	/**
	 * Money is shown with two decimals and litres with three. For example, 7.5 × 20 shows as
	 * "150.00", and 150 / 7 shows as "21.429".
	 */
	private DecimalFormat df=new DecimalFormat("#0.00");
	private DecimalFormat df1=new DecimalFormat("#0.000");

	private RelativeLayout m_qewa;

	/**
	 * Static, so the capture path set just before the camera launches is still readable in
	 * onActivityResult even if a new instance of the activity is created in the same process.
	 */
	private static String picFileFullName;
	/** 打开相机的requestCode */
	public static final int CAPTURE_PHOTO = 1;
	private LinearLayout linearlayout_sale;
	private RoundProgressBar roundProgressBar;
	private AddOil_adapter addOil_adapter;
	private GridView oil_GV;
	private LinearLayout imageView_detail;
	private TextView mOil_id_0,mOil_id_92,mOil_id_93,mOil_id_95,mOil_id_97;
	private RunProgressThread runProgressThread;
	private TryUploadThread thread;
	private AppGlobal appGlobal;
	private TextView txtTv,txtResult;
	private PopupWindow popupWindow,popupWindow_detail,ring_upload_popupwindow;
	private String area_code;
	private Button button1;
	private JSONObject obj;
	private ArrayAdapter<String> adapter;
	private List<String> dataListCard;
	private int tempCount;
	private int tempIndex;
	private int tempStart;
	private int tempEnd;
	private int tempValue;
	
	private String proId;
	
	String cnt;
	/**
	 * Holds whichever list arrived last, the area list from inits1 or the grade list from inits.
	 * display() indexes it by oilID, so it only shows grade data after inits has replaced it.
	 */
	private JSONArray jsonArray;
	/**
	 * Server-side path of the uploaded invoice image. reqSuccessListener fills it, and
	 * upLoadothers sends it as settlement_img.
	 */
	private String messageString = "";
	/**
	 * Endpoint for the multipart image upload, which is the first step of submitting.
	 */
	String afterParam = "https://api.settlement-service.example/api/common/cupload";
	private TextView MoenyOfPackage2;
	private EditText MoenyOfPackage;
	private TextView Oil_no;

	private String token;

	private String OilType;
	/**
	 * Filled by display() from the selected grade. oil_sale stays null until the first display()
	 * call, and the watcher checks for that.
	 */
	private String oil_sale;
	private String oil_type;
	private String oil_count;
	private int decimal;
	/**
	 * Index of the selected grade in jsonArray. A grid click sets it, and changing the city resets
	 * it to 0.
	 */
	private int oilID;
	private static final int DECIMAL_DIGITS = 2;
	Uri uri;
	private Uri photoUri;
	private static final String FILE_PATH = "/sdcard/syscamera.jpg";
	/** 从图库获取图片的requestCode */
	public static final int GALLARY_PHOTO = 2;

	/**
	 * Recomputes litres on every edit; an empty field, a lone decimal point, or no price yet from
	 * display() gives 0. Example: 150 at a price of 7.50 shows "20.000".
	 */
	private TextWatcher watcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
				if("".equals(MoenyOfPackage.getText().toString()) || ".".equals(MoenyOfPackage.getText().toString()) || oil_sale == null){
					v_today=Float.parseFloat("0");
				}else{
				// Float division does not throw on a zero price; it gives Infinity, or NaN when
				// the amount is also 0.
				v_today=(Float.parseFloat(MoenyOfPackage.getText().toString()))/(Float.parseFloat(oil_sale));
				}
				MoenyOfPackage2.setText(""+df1.format(v_today));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private  TextView textView_sale ,textView_final;
	private Button mCancle_invoice, btnSubmit;
	
	private int moneyInt,max;
	/**
	 * Step size for RunProgressThread, measured by getnowspeed and never below 1.
	 */
	int speed;
	private Spinner spinner_oiltype;
	private TextView Cancle_invoice,textView_count,switch_area;
	/**
	 * Grade codes parsed as ints from the grade list. They drive the grid adapter and its column
	 * count. inits only appends, so the city-change path clears this list before calling inits
	 * again.
	 */
	private List<Integer> listIntegers = new ArrayList<Integer>();
	private String uploadurl = "https://api.settlement-service.example/api/settlement/apply";
	/**
	 * Parallel lists of served area codes and names from inits1. Because inits1 runs again only
	 * when the name list is empty, the entries are not added twice.
	 */
	private List<String> mList_code = new ArrayList<String>();
	private List<String> mList_name = new ArrayList<String>();
	
	File file;
	private boolean isUploading = false;
	private ArrayList<OilBean> mOils = new ArrayList<OilBean>();
	private List<String> spOiList = new ArrayList<String>();
	/**
	 * Becomes "photo.jpg" after an activity result is processed and "" after a cancelled capture
	 * or a failed result. Submit refuses to proceed while it is empty.
	 */
	private String imgName = "";
	/**
	 * Message codes for m_hHandler: SHOW opens the submit progress dialog and HIDE closes it.
	 */
	private final int SHOW_DEAL_PIC_BAR = 0;
	private final int HIDE_DEAL_PIC_BAR = 1;
	private final int ORDER_DEAL_PIC_BAR = 2;
	private static Handler m_hHandler;
	private ImageView testImage;
	
	
	boolean flag = false;
	private List<CardInfoBean> CardList = new ArrayList<CardInfoBean>(); 
	private List<String> CodeList = new ArrayList<String>();  
	
	
	private String sMoney;
	
	/**
	 * Closes the upload ring popup when RunProgressThread posts its final message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(ring_upload_popupwindow.isShowing()){
				ring_upload_popupwindow.dismiss();
			}
		}
	}; 

	/** 给线程类传入的网络地址 */
	private class TryUploadThread extends Thread {
		private String paramUrl;

		/** 构造器，传入上传网络地址 */
		public TryUploadThread(String paramUrl) {
			this.paramUrl = paramUrl;
		}

		public TryUploadThread() {
			super();
		}

		public void run() {
			// 检查路径，连接网络
			if (paramUrl != null) {
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String ll  = sdf.format(date);
				if(OilType!=null){
					ll = OilType;
				}
				MultipartRequestParams params = new MultipartRequestParams();
				// Sends one part, FILES, named photo.jpg, from the current myBitmap. Submit only
				// starts this path when myBitmap is non-null.
				params.put("FILES", BitmapUtils.Bitmap2InputStream(myBitmap),"photo.jpg");
				
				Log.i("info", params.toString());
				
				RequestQueue queue = ((AppGlobal) getApplicationContext()).getRequestQueue();
				MultipartRequest myReq = new MultipartRequest(Request.Method.POST,
						paramUrl, params, reqSuccessListener(),
						reqErrorListener());
				// Uses a 100 s timeout and one retry. With a backoff multiplier of 1.0, Volley
				// doubles the timeout to 200 s for the retry.
				myReq.setRetryPolicy(new DefaultRetryPolicy(100000,
				 1,
				 1.0f));
				// Disables caching so a POST result is never answered from the Volley cache.
				myReq.setShouldCache(false);
				queue.add(myReq);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_settlement);
		appGlobal = (AppGlobal) getApplicationContext();
		// Token saved at login, or "" if none. The city-change handler skips reloading when it is
		// "".
		token = getSharedPreferences("loginok", Context.MODE_PRIVATE).getString("logintoken", "");
		// initView must run first because getCity writes to switch_area. getCity must run before
		// inits1 because the request parameters read the city id from appGlobal.
		initView();
		getCity();
		inits1(); 
	}
	/**
	 * 获取地区价格
	 */
	private void inits(){
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Method.POST, url_home,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Closes the dialog that inits1 opened, since inits1 leaves it open while it
					// chains into this request.
					DialogUtils.closeProgressDialog();
					Log.i(TAG,"response ->===================================================== "+ response);
					if (response == null) {
						Toast.makeText(BillSettlement.this,
								"请求失败，可尝试重新操作", Toast.LENGTH_LONG)
								.show();
					} else {
						try {
							JSONObject json = new JSONObject(response);
							String sAction = json.getString("status");
							if (sAction.equals("success")) {
								// Uses optString so that both a numeric 0 and a string "0" in the
								// response match.
								if("0".equals(json.optString("code"))){
									JSONObject json1 = json.getJSONObject("data");
									jsonArray = json1.getJSONArray("list");
									Log.e("info", " getJSONObject(Data) ==");
									// Compares the city by name against the names loaded by
									// inits1, not by code.
									if(mList_name.contains(appGlobal.getCityName())){
									Oil_no.setVisibility(View.GONE);
									oil_GV.setVisibility(View.VISIBLE);
									btnSubmit.setClickable(true);
									button1.setClickable(true);
									btnSubmit.setBackgroundResource(R.drawable.yuanjiaoanniu);
									txtTv.setClickable(true);
									testImage.setClickable(true);
										for(int i=0;i<jsonArray.length();++i){
											JSONObject jsonObject1 = jsonArray.getJSONObject(i);
											Log.e("info", " getJSONObject(Data) ==" + String.valueOf(mList_name));
											String oil_code = jsonObject1.optString("oil_code");
											// A non-numeric oil_code throws NumberFormatException.
											// The catch below turns it into the parse-failure
											// toast, leaving the grid unbuilt.
											listIntegers.add(Integer.parseInt(oil_code));
										}
										
										// Keeps the area used for the grade list, so the apply
										// request sends the same area.
										area_code = appGlobal.getCityId();
										display();
										addOil_adapter = new AddOil_adapter(listIntegers,getApplicationContext());
										
										oil_GV.setAdapter(addOil_adapter);
										setGridView(listIntegers.size(), oil_GV);
										
									}else{
										oil_GV.setVisibility(View.GONE);
										Oil_no.setVisibility(View.VISIBLE);
										display();
										textView_count.setText("----");
										MoenyOfPackage2.setText("0.00");
										textView_final.setText("----");
										btnSubmit.setBackgroundResource(R.drawable.yuanjiaoanniu3);
										btnSubmit.setClickable(false);
										button1.setClickable(false);
										txtTv.setClickable(false);
										testImage.setClickable(false);
									}
									
								}else{
									DialogUtils.closeProgressDialog();
									// Token expiry is detected by exact message text. The stored
									// token is cleared and the login screen opens on top of this
									// one, without finishing it.
									if(json.optString("Message").equals("无效的Token")){
										Toast.makeText(BillSettlement.this, "登陆超时，请重新登录！",Toast.LENGTH_SHORT).show();
										appGlobal.setToken("");
										Intent intent=new Intent(BillSettlement.this,LoginActivity.class);
										startActivity(intent);
									}else{
										DialogUtils.closeProgressDialog();
										Toast.makeText(BillSettlement.this, TPublic.getJsonText(json,"Message"), Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								Toast.makeText(BillSettlement.this, "返回数据非法",
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							DialogUtils.closeProgressDialog();
							System.out.println(response);
							Toast.makeText(BillSettlement.this,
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
				}
			}) {
			@Override
			protected Map<String, String> getParams() {
			 Map<String, String> map = new HashMap<String, String>();
			 map.put("token", token);
			 // Sends area_code only when the chosen city id is one of the known codes; otherwise
			 // the server gets the token alone.
			 if(mList_code.contains(appGlobal.getCityId())){
			 map.put("area_code",appGlobal.getCityId());
			 }
			 Log.e(TAG, "res========地区appGlobal.getCityId() ->===================================================== "+mList_code.toString());
			 return map;
			}
		};
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}
	
	/**
	 * 获取城市
	 */
	private void inits1(){
		DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Method.POST, url_home,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.i(TAG,"response ->===================================================== "+ response);
					if (response == null) {
						Toast.makeText(BillSettlement.this,
								"请求失败，可尝试重新操作", Toast.LENGTH_LONG)
								.show();
					} else {
						try {
							JSONObject json = new JSONObject(response);
							String sAction = json.getString("status");
							if (sAction.equals("success")) {
								if("0".equals(json.optString("code"))){
									JSONObject json1 = json.getJSONObject("data");
									jsonArray = json1.getJSONArray("list");
									Log.e("info", " getJSONObject(Data) ==");
									for(int i=0;i<jsonArray.length();++i){
										JSONObject jsonObject1 = jsonArray.getJSONObject(i);
										String area_code = jsonObject1.optString("area_code");
										String city_name = jsonObject1.optString("city_name");
										mList_code.add(area_code);
										mList_name.add(city_name);
										Log.e("info", " getJSONObject(Data) ==" + String.valueOf(mList_name));
									}
									if(mList_name.size()>0){
										Oil_no.setVisibility(View.GONE);
										inits();
									}else{
										DialogUtils.closeProgressDialog();
										Oil_no.setVisibility(View.VISIBLE);
									}
								}else{
									DialogUtils.closeProgressDialog();
									if(json.optString("Message").equals("无效的Token")){
										Toast.makeText(BillSettlement.this, "登陆超时，请重新登录！",Toast.LENGTH_SHORT).show();
										appGlobal.setToken("");
										Intent intent=new Intent(BillSettlement.this,LoginActivity.class);
										startActivity(intent);
									}else{
										Toast.makeText(BillSettlement.this, TPublic.getJsonText(json,"Message"), Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								DialogUtils.closeProgressDialog();
								Toast.makeText(BillSettlement.this, "返回数据非法",
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							DialogUtils.closeProgressDialog();
							System.out.println(response);
							Toast.makeText(BillSettlement.this,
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
				}
			}) {
			@Override
			protected Map<String, String> getParams() {
			 Map<String, String> map = new HashMap<String, String>();
			 map.put("token", token);
			 // On the first call the code list is still empty, so only the token is sent.
			 if(mList_code.size()>0&&mList_code.contains(appGlobal.getCityId())){
				 map.put("area_code",appGlobal.getCityId());
			 }
			 return map;
			}
		};
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}
	
	private void initView() {
		// Starts the background traffic sample early so speed is set before any upload animation
		// runs.
		getnowspeed();
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("结算申请");
		oil_GV = (GridView) findViewById(R.id.oil_gv);
		oil_GV.setSelector(new ColorDrawable(Color.TRANSPARENT));
		txtResult = (TextView) findViewById(R.id.txtResult);
		txtTv= (TextView) findViewById(R.id.txtTv);
		textView_count=(TextView)findViewById(R.id.textView_count);
		textView_sale=(TextView)findViewById(R.id.textView_sale);
		Oil_no = (TextView) findViewById(R.id.Oil_no);
		textView_final=(TextView) findViewById(R.id.textView_final);
		MoenyOfPackage = (EditText) findViewById(R.id.MoenyOfPackage1);
		MoenyOfPackage.addTextChangedListener(watcher);
		MoenyOfPackage2 = (TextView) findViewById(R.id.MoenyOfPackage);
		testImage = (ImageView) findViewById(R.id.testImage1);
		imageView_detail = (LinearLayout) findViewById(R.id.imageView_detail);
		spinner_oiltype = (Spinner) findViewById(R.id.spinner_oil);
		switch_area = (TextView) findViewById(R.id.switch_area);
		linearlayout_sale = (LinearLayout) findViewById(R.id.linearlayout_sale);
		mCancle_invoice = (Button) findViewById(R.id.Cancle_invoice1);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		mOil_id_0 = (TextView) findViewById(R.id.Oil_id_0);
		mOil_id_92 = (TextView) findViewById(R.id.Oil_id_92);
		mOil_id_93 = (TextView) findViewById(R.id.Oil_id_93);
		mOil_id_95 = (TextView) findViewById(R.id.Oil_id_95);
		mOil_id_97 = (TextView) findViewById(R.id.Oil_id_97);
		
		mCancle_invoice.setOnClickListener(this);
		linearlayout_sale.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appGlobal.setcHuyouFlag(true);
				// Request code 5 is handled in onActivityResult, which reloads areas and grades
				// for the newly chosen city.
				startActivityForResult(new Intent(getApplicationContext(),
						ChoseCityActivity.class), 5);
			}
		});
		
		imageView_detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final View v1 =View.inflate(BillSettlement.this,R.layout.warn, null);
				TextView t = (TextView) v1.findViewById(R.id.know);
				TextView t1 = (TextView) v1.findViewById(R.id.text_tx1);
				TextView t2 = (TextView) v1.findViewById(R.id.text_tx2);
				t1.setVisibility(View.VISIBLE);
				t2.setVisibility(View.VISIBLE);
				TextView text =(TextView) v1.findViewById(R.id.tixing);
				text.setTextColor(Color.BLACK);
				text.setText("“平均油价”指的是从您上传发票开始（包含上传当天）日起，前10天的平均油单价，无论您的油是当月周期内结算的，还是多月前剩余的，皆按此计算单价。”");
				final AlertDialog alertDialog = new AlertDialog.Builder(BillSettlement.this).create();
				alertDialog.show(); 
				// The content is set after show() because AlertDialog installs its own layout when
				// first shown, which would replace content set earlier.
				alertDialog.setContentView(v1);
				t.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						alertDialog.dismiss();
					}
				});
			}
		});
		oil_GV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The grid position is used directly as the index into jsonArray, so the grid
				// order must match the order of the grade list.
				oilID = position ;	
				display();
				addOil_adapter.selectIndex= position;
				addOil_adapter.notifyDataSetChanged();
				// Re-applies the fixed grid width after the adapter refresh so the row keeps one
				// column per grade.
				setGridView(listIntegers.size(), oil_GV);
				
			}

		});
		
		spinner_oiltype
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						Toast.makeText(BillSettlement.this, "------", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Created on the main thread, so the upload listeners can close the dialog through it from
		// any thread.
		m_hHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case SHOW_DEAL_PIC_BAR:
					DialogUtils.showProgressDialog(BillSettlement.this, "正在提交发票数据，请稍候......");
					break;
				case HIDE_DEAL_PIC_BAR:
					DialogUtils.closeProgressDialog();
					break;
				default:
					break;
				}
			}
		};

		dataListCard = new ArrayList<String>();
		findViewById(R.id.btnTitleBack).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		

		button1 = (Button) findViewById(R.id.button1);
		// The photo thumbnail and button1 open the same chooser popup.
		testImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getPopupWindow();
				popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);	
			}
		});
		
		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getPopupWindow();
				popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				
			}
		});
		// Validation runs in this order: a photo result exists, the amount is non-zero, and the
		// litres do not exceed the surplus. For example, with a surplus of "20" and a price of
		// 7.50, an amount of 160 gives 21.333 litres and is rejected.
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					sMoney = MoenyOfPackage.getText().toString();
					if (imgName.equals("")) {
						Toast.makeText(BillSettlement.this,
								"照片选取失败，请重新选取发票照片", Toast.LENGTH_SHORT).show();
					}else if(sMoney.isEmpty() || "0".equals(sMoney)||"0.0".equals(sMoney)||"0.00".equals(sMoney)){
						ToastUtils.ToastFailed(BillSettlement.this, "金额不能为空");
					}else if(v_today>Float.parseFloat(oil_count)){
						ToastUtils.ToastFailed(BillSettlement.this, "填写的金额不能大于可结算金额");
					}else {
						if(myBitmap!=null){
							// Looper.prepare gives this worker a message queue so that upload1's
							// Looper-dependent calls can run on it. Looper.loop then keeps the
							// thread serving messages.
							new Thread() {				
							public void run() {
								Log.i("zzzjm", "max:" + max);
									Looper.prepare();
									
									upload1();
									Looper.loop();// 循环
								}
							}.start(); 
						}else{
							Toast.makeText(BillSettlement.this,"请重新选取发票照片", Toast.LENGTH_SHORT).show();
						}
					
				}

			}
		});

	}
	
	/**
	 * A touch that reaches the activity hides the keyboard for the amount field and consumes the
	 * event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    //获取InputMethodManager，隐藏软键盘
	    InputMethodManager manager = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
	    manager.hideSoftInputFromWindow(MoenyOfPackage.getWindowToken(), 0);
	    return true;
	}
	
	/**
	 * Second upload step: posts the form fields together with the image path returned by the first
	 * step. On code "0" it finishes the screen and flags the home screen.
	 */
	private void upLoadothers() {
		Log.i("info", "--------------------------------------马上开始请求数据啦！!!!");
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Method.POST, uploadurl,
		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				DialogUtils.closeProgressDialog();
				if (response == null) {
					Toast.makeText(BillSettlement.this,
							"请求失败，可尝试重新操作", Toast.LENGTH_LONG)
							.show();
				} else {
					try {
						JSONObject json = new JSONObject(response);
						 String sAction=json.getString("status");
						 Log.i("info", "图片上传结果reqSuccessListener，上传失败!请重新上传"+ response);
							if(sAction.equals("success")){
								// getString turns a numeric code into its text, so a numeric 0
								// also matches "0" here.
								if("0".equals(json.getString("code"))){
								ToastUtils.ToastSuccess(getApplicationContext(), "提交成功！我们将尽快为您审核！");
								finish();
								appGlobal.setHomeBack(true);
								}else{
									ToastUtils.ToastFailed(getApplicationContext(), "提交失败!请重新提交。");
								}
							}else{
								Toast.makeText(BillSettlement.this, "返回数据非法",Toast.LENGTH_LONG).show();
							}
					} catch (Exception e) {
						System.out.println(response);
						Toast.makeText(BillSettlement.this,
								"返回数据解析失败" + e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.getMessage(), error);
			}
		}) {
		@Override
		protected Map<String, String> getParams() {
			// area_code and oil_type come from the last inits and display() calls; sMoney is the
			// text captured when submit was tapped.
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("area_code", area_code);
			map.put("oil_type", oil_type);
			map.put("settlement_price", sMoney);
			map.put("settlement_img", messageString);
			return map;
		}
	};
	stringRequest.setShouldCache(false);
	requestQueue.add(stringRequest);
	}

	/**
	 * Reads the selected grade and refreshes the price, surplus, litres and total. For example, a
	 * price of 7.50 with a surplus of 20 shows a total of ¥150.00. A zero total also shows a
	 * toast.
	 */
	private void display() {
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(oilID);
			oil_sale = jsonObject.getString("oil_price");
			oil_type = jsonObject.getString("oil_type");
			oil_count = jsonObject.getString("surplus");

			float total = Float.parseFloat(oil_sale) * Float.parseFloat(oil_count);
			Float.parseFloat(oil_count);
			textView_sale.setText(
					"\u00a5" + oil_sale);
			textView_count.setText(oil_count+"L");
			// Repeats the watcher's calculation so the litres follow the new price; oil_sale was
			// just assigned, so no null check is needed.
			if("".equals(MoenyOfPackage.getText().toString()) || ".".equals(MoenyOfPackage.getText().toString())){
				v_today=Float.parseFloat("0");
			}else{
				v_today=(Float.parseFloat(MoenyOfPackage.getText().toString()))/(Float.parseFloat(oil_sale));
			}
			MoenyOfPackage2.setText(""+df1.format(v_today));
			Log.e("==========数据", "" + jsonArray.toString());			 
			 textView_final.setText(
					"\u00a5" + df.format(total));
			if (df.format(total).equals("0.00")) {
				Toast.makeText(this, "没有可结算金额", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e1) {
			// An out-of-range oilID or a missing key raises JSONException and ends up here,
			// leaving the previous values on screen.
			e1.printStackTrace();
		}

	}

	/**
	 * Called on the submit worker thread. It opens the progress dialog and then hands the upload
	 * to TryUploadThread.
	 */
	private void upload1() {

		isUploading = true;

		Log.e("info", "uploadUrl:" + afterParam);
		DialogUtils.showProgressDialog(this,"正在上传，请耐心等待！");
		
		new TryUploadThread(afterParam).start();

	}
	
	/**
	 * Makes sure appGlobal holds a city. It uses the current city, then the default city, and
	 * finally the hard-coded fallback id 110000, and records the chosen id in proId.
	 */
	private void getCity(){
		if(appGlobal.getCityName()==null){
			if(appGlobal.getDefaultCityName().equals("")){
				proId = "110000";
				switch_area.setText("北京");
				appGlobal.setCityName("北京");
				appGlobal.setCityId("110000");
			}else{
				switch_area.setText(appGlobal.getDefaultCityName());
				proId = appGlobal.getDefaultCity();
				appGlobal.setCityName(appGlobal.getDefaultCityName());
				appGlobal.setCityId(appGlobal.getDefaultCity());
			}
		}else{
			switch_area.setText(appGlobal.getCityName());
			proId = appGlobal.getCityId();
		}
	}
	
	/**
	 * Samples the total received bytes twice, 2 s apart, and stores the difference divided by
	 * 1024. For example, 6144 bytes gives 6, and 1000 bytes gives 0, which is raised to 1.
	 */
	private void getnowspeed(){
		
		new Thread(){
			public void run() {
				int past = Getspeed.getTotalReceivedBytes();
				try {
					sleep(2000);
				} catch (InterruptedException e) {
				}
				int now=Getspeed.getTotalReceivedBytes();
				speed=(now-past)/1024;
				if(speed<=1){
					speed=1;
				}
				
			};
		}.start();
		
	}
	
	/**
	 * Dismisses an existing popup or builds a new one, and the caller then shows it. Because the
	 * root-touch listener sets popupWindow to null, the next click after such a touch builds a
	 * fresh popup.
	 */
	public void getPopupWindow() {
	 if(null != popupWindow){
	 popupWindow.dismiss();
	 } else {
	 initPopuptWindow();
	 }
	 }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The first back press resets the tab to 0 and finishes. Every key returns false, so
		// default key handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			((AppGlobal)getApplicationContext()).setTabId(0);
			finish();
		}
		return false;
		
	}
	
	private void initPopuptWindow() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupWindow_view = layoutInflater.inflate(R.layout.popwindow, null);
		Button cancle=(Button)popupWindow_view.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The final true makes the popup focusable, so it takes touches and the back key while it
		// is shown.
		popupWindow = new PopupWindow(popupWindow_view,
		 LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		Button capture=(Button)popupWindow_view.findViewById(R.id.capture);
		capture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The camera launches only when external storage is mounted. The photo goes to
				// temp.jpg in the public Downloads folder, and that path is saved for
				// onActivityResult.
				if(Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)){
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File outDir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					// 如果不存在，就新建一个目录
					if(!outDir.exists()){
						outDir.mkdirs();
					}
					File outFile = new File(outDir, "temp.jpg");
					picFileFullName = outFile.getAbsolutePath();
					Uri pic = Uri.fromFile(outFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, pic);
					intent.putExtra(
							MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, CAPTURE_PHOTO);
				}
				popupWindow.dismiss();
			}
		});
		Button pic=(Button)popupWindow_view.findViewById(R.id.picture);
		pic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Lets any content provider supply a JPEG; onActivityResult resolves the returned
				// URI to a file path.
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);  
				getImage.addCategory(Intent.CATEGORY_OPENABLE);  
				getImage.setType("image/jpeg"); 
				startActivityForResult(getImage, GALLARY_PHOTO); 
				popupWindow.dismiss();
				new String("abc");
				new String("abc");
				
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
       ContentResolver resolver = this.getContentResolver();
		// The city-change step runs only for RESULT_OK with request 5. The photo step below runs
		// for every result.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 5:
				if (!token.equals("")) {
					getCity();
					if(mList_name.size()==0){
						inits1();
					}
					if(listIntegers.size()>0){
						listIntegers.clear();
					}
					// The new city's grid starts at its first grade.
					oilID = 0;
					Log.e(TAG, "更换城市 ->===================================================== "+appGlobal.getCityId());
					inits();
				}
				break; 
			}
		}
		try {
			ring_upload_popupwindow =null;
			// Cleared before handling the result. A request code not in the switch, such as 5,
			// still ends with "photo.jpg", which leaves the myBitmap check on submit as the guard
			// against a missing photo.
			imgName = "";
			switch (requestCode) {
			case CAPTURE_PHOTO:
				// Returning here leaves imgName empty.
				if (resultCode == Activity.RESULT_CANCELED) {
					Toast.makeText(this, "没有选择照片！", Toast.LENGTH_LONG).show();
					return;
				}
				myBitmap = BitmapUtils.getimage(picFileFullName);
				testImage.setImageBitmap(myBitmap);
				break;
			case GALLARY_PHOTO:
				// A cancelled gallery pick returns null data. The resulting exception lands in the
				// catch, imgName stays "", and the no-photo toast is shown.
				uri  = data.getData(); 
				String realPath = getRealPathFromURI(uri);
				myBitmap = BitmapUtils.getimage(realPath);
				testImage.setImageBitmap(myBitmap);
				break;
			}
			imgName = "photo.jpg";
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Toast.makeText(this, "没有选择照片！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sizes the grid as one horizontal row. For example, 4 grades at a density of 2.0 give a width
	 * of 84 × 4 × 2 = 672 px and columns of 160 px.
	 */
	private void setGridView(int size, GridView gridView) {
		int itemWidth = 80; // item宽度
		int gridviewWidth = 0; // gridview的宽度
		int itemWidth1 = 84;// 加上横向间距
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		gridviewWidth = (int) (itemWidth1 * size * density); // 计算gridview的宽度
		itemWidth = (int) (itemWidth * density); // 计算单个item的宽度
		// 设置GridView的组件属性，设置成固定大小
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);// 设置列表项宽
		gridView.setHorizontalSpacing(1); // 设置列表项水平间距
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size); // 设置列数量=列表集合数
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Cancle_invoice1:
			finish();
			break;
		}
	}

	/**
	 * On status "success" and code 0 with a non-empty path, it starts upLoadothers, whose response
	 * closes the progress dialog. Any other status only closes the dialog through m_hHandler.
	 */
	@SuppressLint("HandlerLeak")
	public Listener<String> reqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
		public void onResponse(String response) {
		Log.i("info", "图片上传结果，服务器返回：response:" + response);
		m_hHandler.sendEmptyMessage(HIDE_DEAL_PIC_BAR);
		Log.i("zzz", "response:" + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String sAction = jsonObject.optString("status");
			if (sAction.equals("success")) {
				// getInt throws if code is missing or non-numeric. That exception is caught below
				// and only printed.
				int error = jsonObject.getInt("code");
				if (error!=0) {
					ToastUtils.ToastFailed(getApplicationContext(), "上传失败!请重新上传。");
				} else {
					JSONObject json = jsonObject.getJSONObject("data");
					messageString = json.getString("path");			
					if (!messageString.equals("")) {
						upLoadothers();//上传其他参数
					} else {
						DialogUtils.closeProgressDialog();
						Toast.makeText(BillSettlement.this, "图片地址不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		};
	}
  
	

 
	/**
	 * Closes the dialog and reports the failure, then clears myBitmap so the user has to choose
	 * the photo again before resubmitting.
	 */
	@SuppressLint("HandlerLeak")
	public ErrorListener reqErrorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				m_hHandler.sendEmptyMessage(HIDE_DEAL_PIC_BAR);
				DialogUtils.closeProgressDialog();
				android.widget.Toast.makeText(getApplicationContext(),
						"图片上传失败", android.widget.Toast.LENGTH_SHORT).show();
				txtResult.setText("图片上传失败，请重新上传");
				Log.i("info", "图片上传结果失败");
				myBitmap = null;
				if (error != null) {
					error.printStackTrace();
					ToastUtils.ToastFailed(BillSettlement.this, "图片上传失败，请重新上传");
					txtResult.setText("图片上传失败，请重新上传");
					Log.i("info", "图片上传失败，请重新上传");
				}
			}
		};
	}


	/**
	 * Advances the ring while isUploading is true, adding speed every 100 ms until i reaches max −
	 * speed, then holds there. For example, with max 100 and speed 30 it shows 0, 30, 60 and then
	 * 90.
	 */
	private class RunProgressThread extends Thread {
		@Override
		public void run() {
			roundProgressBar.setMax(max);
			int i = 0;
			roundProgressBar.setRoundWidth(30);
			roundProgressBar.setCricleProgressColor(Color.parseColor("#1b88e4"));
			while (isUploading) {
				if (i >= max - speed) {
					roundProgressBar.setProgress(i);
				} else {
					roundProgressBar.setProgress(i);
					i += speed;
				}

				try {
					sleep(100);
				} catch (InterruptedException e) {
				}
			}
			if (isUploading) {
				roundProgressBar.setProgress(max);
				try {
					sleep(300);
				} catch (InterruptedException e) {
				}
			}
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the analytics agent; paired with the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	 
	//return the actual path from uri.
	public String getRealPathFromURI(Uri contentUri) {  
	   String result;
	   try{
	      String[] proj = { MediaStore.Images.Media.DATA };
		  Cursor cursor = managedQuery(contentUri, proj, null, null, null);  
	      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	      cursor.moveToFirst();
	      result = cursor.getString(column_index);
	   }catch(Exception e){
	      result = contentUri.getPath();
	   }
	   return result;
	}
	
	/**
	 * Caps the digits after the point at DECIMAL_DIGITS, checked against the existing text. For
	 * example, with "12.34" a typed "5" gives diff = 2 + 1 − 2 = 1 and is cut to "", while with
	 * "12.3" the diff is 0 and input is accepted. Because dstart is not checked, digits before the
	 * point are also refused once two decimals exist.
	 */
	InputFilter lengthfilter = new InputFilter() {  
		public CharSequence filter(CharSequence source, int start, int end,  
		  Spanned MoenyOfPackage, int dstart, int dend) { 
			if(!"".equals(source.toString())){
				String[] splitArray = MoenyOfPackage.toString().split("\\.");
				if(splitArray.length>1){
				String dotValue = splitArray[1];
				int diff=dotValue.length()+1-DECIMAL_DIGITS;
					if(diff > 0){
						return source.subSequence(start, end-diff);
					  }
				}
			}
		  return null;  
		}
	};

	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Only integer text parses. Text such as "12.5" throws NumberFormatException,
				// which is not caught here.
				moneyInt = Integer.parseInt(MoenyOfPackage.getText()
						.toString());
				MoenyOfPackage.setText(String.valueOf(moneyInt));
				break;
			default:
				break;
			}
		}
	};

}
