/*
 * Lets the user pick a city, stores the choice as the current city in the shared AppGlobal, and
 * closes with RESULT_OK. Choices come from four places: a hot city grid filled from AppGlobal, a
 * province list that CityInit fetches over the network and initData sorts, a sample contact list
 * that the search box filters through SearchListTask, and a location lookup that only fills a
 * label. A pick writes the name and code to the DBHelp history, sets the city name and id on
 * AppGlobal and clears its oil lists before finishing. The search list click does this only when
 * the name is also found in the province list.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.AllCityBean;
import com.obsalia.bean.History_Bean;
import com.obsalia.bean.HotCityBean;
import com.obsalia.bean.NewBean;
import com.obsalia.bean.OilList;
import com.obsalia.citylist.CityAdapter;
import com.obsalia.citylist.CityData;
import com.obsalia.citylist.CityItem;
import com.obsalia.citylist.ContactItemInterface;
import com.obsalia.citylist.ContactListViewImpl;
import com.obsalia.myadapter.AllCityAdapter;
import com.obsalia.myadapter.HistoryCity_adapter;
import com.obsalia.myadapter.HotCity_adapter;
import com.obsalia.utils.DBHelp;
import com.obsalia.utils.DialogUtils;
import com.obsalia.view.CharacterParser;
import com.obsalia.view.PinyinComparator;
import com.obsalia.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 当前选择城市界面
 */
public class ChooseCityActivity extends Activity implements TextWatcher{
	// 测试数据
	AllCityBean[] beans = new AllCityBean[50];
	/**
	 * Application object shared across screens; it supplies the hot city list and receives the
	 * chosen city name and id.
	 */
	private AppGlobal appGlobal;
	//热门城市链接
	private GridView hot_gv;
	private static final String TAG = "MainActivity2"; 
	private List<OilList> oList = new ArrayList<OilList>();

	private SideBar sideBar;

	private HistoryCity_adapter historyCityAdapter;
	private List<History_Bean> hisList;// 历史数据数据源
	// 汉字转换成拼音的类
	private CharacterParser mCharacterParser;

	// 根据拼音来排列ListView里面的数据类
	private PinyinComparator mComparator;

	private ListView listView;
	/**
	 * Province entries appended by CityInit's response. The search click also uses it as the
	 * lookup table from a city name to its code.
	 */
	private List<AllCityBean> list;
	private AllCityAdapter adapter;
	private DBHelp help;

	private String cityidString;
	private String hotcityidString;
	//输入框
	private EditText editText;
	private TextView quxiao ;
	LinearLayout linearLayoutgone;
	/**
	 * Guards the swap of filterList and inSearchMode in SearchListTask.onPostExecute.
	 */
	private Object searchLock = new Object();
    /**
     * Picks which list the search click indexes: true means filterList, false means contactList.
     * It must match the adapter currently on the search list, or positions point at the wrong
     * city.
     */
    boolean inSearchMode = false;
	//自定义非法搜索框的快速索引
    private ContactListViewImpl ontactListViewImpl;
	List<ContactItemInterface> contactList;
	List<ContactItemInterface> filterList;
	/**
	 * Latest search task. A new keystroke cancels it if it is still running. A cancelled AsyncTask
	 * skips onPostExecute, so a stale result is never applied.
	 */
	private SearchListTask curSearchTask = null;  
	private String searchString;
	private Context context_ = this;
	//定位
	private TextView location_now;
	LinearLayout location;
	//删除按钮
	private ImageView mChooseCity_delete;
	int i = 0;
	//topView
	private TextView tv_bg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appGlobal = (AppGlobal) getApplicationContext();
		setContentView(R.layout.activity_choosecity);
		//定位的位置
		location_now = (TextView) findViewById(R.id.location_now);
		// History store: each pick calls insertDB, and onStart reads it back with selectDB.
		help = new DBHelp(this, "haha", null, 1);
		location = (LinearLayout) findViewById(R.id.location);
		
		//热门城市链接
		hot_gv = (GridView) findViewById(R.id.HotCity_GV);
		
		// A colour of 0 is fully transparent, so tapped grid cells show no highlight.
		hot_gv.setSelector(new ColorDrawable(0));
		//城市列表格一条
		listView = (ListView) findViewById(R.id.listView_show);
		sideBar = (SideBar) findViewById(R.id.sidebar);
		tv_bg = (TextView) findViewById(R.id.floating_friends_header);
		
		editText = (EditText) findViewById(R.id.edittext_city);
		sideBar.setTextView(tv_bg);
		quxiao = (TextView) findViewById(R.id.quxiao);
		mChooseCity_delete = (ImageView) findViewById(R.id.chooseCity_delete);
		
		//Adapter for HotCity
		if (appGlobal.getHotcityBeanlist() != null) {			
			// The grid gets an adapter only when AppGlobal already holds a hot city list;
			// otherwise it stays empty.
			city_adapter = new HotCity_adapter(this,appGlobal.getHotcityBeanlist());
			hot_gv.setAdapter(city_adapter);
		}
		
		// 实例化
		list = new ArrayList<AllCityBean>();
		adapter = new AllCityAdapter(list, this);
		mCharacterParser = CharacterParser.getInstance();
		mComparator = new PinyinComparator();
		listView.setAdapter(adapter);
		filterList = new ArrayList<ContactItemInterface>();	    

    // The searchable list comes from CityData, not from the network. Its names are mapped to codes
    // later through list.
    contactList = CityData.getSampleContactList();
    
    CityAdapter cityAdapter = new CityAdapter(this, R.layout.city_item, contactList);
    ontactListViewImpl = (ContactListViewImpl)findViewById(R.id.listview);    
    ontactListViewImpl.setFastScrollEnabled(true);        
    ontactListViewImpl.setAdapter(cityAdapter);
    
    linearLayoutgone = (LinearLayout) findViewById(R.id.lineargone);
    
    ontactListViewImpl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
          List<ContactItemInterface> searchList;
          
          // The position belongs to whichever adapter is showing, so it must index the list that
          // adapter was built on.
          if(inSearchMode) {
            searchList = filterList;
          } else {
            searchList = contactList;
          }
          
          String citynameString = searchList.get(position).getDisplayInfo();
          
          for (int j = 0; j < list.size(); j++) {
			if(citynameString.equals(list.get(j).cityName)){
				// The code is the one that `list` holds under the same name; a name that it lacks
				// (the province list failed to load) leaves the city unchanged, yet the screen
				// still closes with RESULT_OK.
				cityidString = list.get(j).iid;
				help.insertDB(cityidString, citynameString);
				Toast.makeText(getApplicationContext(),
						searchList.get(position).getDisplayInfo(),
						Toast.LENGTH_SHORT).show();
				appGlobal.setCityName(citynameString);
				appGlobal.setCityId(cityidString);
				appGlobal.clearOilLists();
			}
		}
          
    	  // Runs whether or not a matching name was found.
    	  setResult(RESULT_OK);
    	  finish();
       
        }
      });
   
    //根据输入框输入值的改变来过滤搜索
    editText.addTextChangedListener(this);
  //取消按钮
    quxiao.setOnClickListener(new View.OnClickListener() {
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View arg0) {
			// Clearing the text fires afterTextChanged with an empty string, which hides the
			// search panel.
			InputMethodManager imm = (InputMethodManager) getSystemService(ChooseCityActivity.this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			editText.setText("");
			editText.clearFocus();
		}
	});
		
		//右边的字母索引的监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
						@Override
						public void onTouchingLetterChanged(String s) {
							// getPositionForSection gives -1 when no entry starts with that
							// letter; the list scrolls only when a section exists.
							int position = adapter.getPositionForSection(s
									.charAt(0));
							if (position != -1) {
								listView.setSelection(position);
								
							}
						}
					});

		//定位
		location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				BaiduLocation();
			}
		});
		//关闭该界面
		mChooseCity_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//热门城市点击
		hot_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes the same AppGlobal list that was given to HotCity_adapter.
				String hotcitynameString = ((HotCityBean) appGlobal.getHotcityBeanlist().get(position)).getCityName();
				hotcityidString = ((HotCityBean) appGlobal.getHotcityBeanlist().get(position)).getCityID();
				Log.e("haohai", "hotcityidString" + hotcityidString);
				Log.e("haohai", "hotcitynameString" + hotcitynameString);
				help.insertDB(hotcityidString, hotcitynameString);
				appGlobal.setCityName(hotcitynameString);
				appGlobal.setCityId(hotcityidString);
				appGlobal.clearOilLists();
				setResult(RESULT_OK);
				finish();
			}
		});
		
		// Starts the province request. Its response appends to list and adapter, so both must
		// already exist at this point.
		CityInit();
		//城市列表处理
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				String citynameString = list.get(position).cityName;
				cityidString = list.get(position).iid;
				help.insertDB(cityidString, citynameString);
				Toast.makeText(getApplicationContext(),
						list.get(position).cityName, Toast.LENGTH_SHORT).show();
				appGlobal.setCityName(citynameString);
				appGlobal.setCityId(cityidString);
				appGlobal.clearOilLists();
				//设置返回值为-1
				setResult(RESULT_OK);
				finish();
			}
		});
		//百度地图定位
		BaiduLocation();
		
	}

	/**
	 * 百度地图定位
	 */
	private void BaiduLocation() {
		// 1.创建百度定位的一个客户端
		LocationClient client = new LocationClient(getApplicationContext());
		// 2.设置定位的操作
		LocationClientOption option = new LocationClientOption();
		// Address lookup is requested so that the location result carries the province read in the
		// callback.
		option.setIsNeedAddress(true);
		// 3.将这个属性给百度地图client
		client.setLocOption(option);
		// 4.注册一个百度定位的监听器
		client.registerLocationListener(new BDLocationListener() {
			// 定位完成执行的方法
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				// 得到用户省
				String province = bdLocation.getProvince();
				// The label shows only the province, not a city, and tapping it selects nothing.
				location_now.setText(province);
			}
		});
		// 开始定位
		client.start();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the keyboard. Returning true marks the event
		// as consumed.
		InputMethodManager imm = (InputMethodManager) getSystemService(ChooseCityActivity.this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		return true;
	}

	/**
	 * Called from CityInit's success path after the parsed entries are in list. It sorts them,
	 * refreshes the adapter and resizes the ListView.
	 */
	private void initData() {
		Log.i("info", "initData==mList===" + mList);
		for (int i = 0; i < mList.size() - 1; i++) {
			beans[i] = new AllCityBean();
			// 得到城市名字并为首字母
			beans[i].cityName = mList.get(i);
			beans[i].sortLetters = getLetter(beans[i].cityName);

			// 城市编码
			beans[i].iid = CodeList.get(i);

			list.add(beans[i]);
			Log.i("info", "list=======" + String.valueOf(list.get(i)));
		}
		// 将数据填充到ListView
		Collections.sort(list, mComparator);
		// Notifies only after sorting, so the adapter draws the entries in pinyin order.
		adapter.notifyDataSetChanged();
		// The resize comes last so that the measured height covers every entry just added.
		setHight(listView, this);
	}

	/**
	 * 返回城市名的 首字母
	 * 
	 * @param name
	 */
	private String getLetter(String name) {
		// 汉字转换成拼音
		String sortString = mCharacterParser.getSelling(name).substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		String letter;
		// Example: if the pinyin of a name starts with "b", sortString is "B" and is returned. A
		// digit or other non-letter gives "#".
		if (sortString.matches("[A-Z]")) {
			letter = sortString.toUpperCase();
		} else {
			letter = "#";
		}
		return letter;
	}

	/**
	 * Overwritten for each parsed item, so after a response it holds the code of the last
	 * province.
	 */
	private String code = "";

	private List<String> mList = new ArrayList<String>();

	private List<String> CodeList = new ArrayList<String>();

	/**
	 * Shows a progress dialog, then POSTs to the provinces endpoint through the app's shared
	 * Volley queue. The dialog is closed on each handled outcome: success, a non-zero code, a
	 * JSONException and a network error.
	 */
	private void CityInit() {
		DialogUtils.showProgressDialog(ChooseCityActivity.this,"正在查询数据，请稍候...");
		Log.i("info",
				"--------------------------------------马上开始请求数据啦！!!");
		appGlobal = (AppGlobal) getApplicationContext();
		String url = "https://api.oilservice.example/api/common/getprovinces";
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(
				com.android.volley.Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TAG","response ->===================================================== " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							NewBean newbean = new NewBean();
							newbean.newcode = jsonObject.getString("code");
							// The string code "0" marks success. Any other value shows a failure
							// toast and leaves list unchanged.
							if (newbean.newcode.equals("0")) {
								JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
								for (int i = 0; i < jsonArray.length(); i++) {
										AllCityBean newbean1 = new AllCityBean();
										JSONObject jsonObject2 = jsonArray.getJSONObject(i);
										newbean1.iid = jsonObject2.getString("code");
										code = newbean1.iid;
										newbean1.cityName = jsonObject2.getString("name");
										// The sort letters come from the server's pinyin field
										// here, not from getLetter.
										newbean1.sortLetters = jsonObject2.getString("pinyin");
										list.add(newbean1);
								}
			    		            // Runs once, after every item has been appended, so the sort
			    		            // and resize see the full list.
			    		            initData();
	    		            	    DialogUtils.closeProgressDialog();
							} else {
								DialogUtils.closeProgressDialog();
								Toast.makeText(ChooseCityActivity.this,"获取失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(ChooseCityActivity.this,	"获取失败,", Toast.LENGTH_SHORT).show();
	    		            DialogUtils.closeProgressDialog();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						DialogUtils.closeProgressDialog();
						Toast.makeText(ChooseCityActivity.this, "获取失败 请重试",Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				return map;
			}
		};
		// Caching is off, so each time the screen opens it fetches the provinces again.
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
		}

	// 动态设置ListView的高度
	public static void setHight(ListView listView, Activity thisActivity) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		thisActivity.getWindowManager().getDefaultDisplay().
		getMetrics(dm);
		float density = dm.density;
		// 获取listAdapter中的子项个数
		int len = listAdapter.getCount();
		int totalHeight = 0;
		float total = (float) 0.0;
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// A measure spec of 0 is UNSPECIFIED, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight+= listItem.getMeasuredHeight();
		}
		//边距
		total = totalHeight + (density * 50);
		// Example: 3 rows of 40 px at density 2.0 give 120 + 2.0 * 50 = 220 px. The extra 50 dp is
		// padding added on top of the rows.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = (int) total;
		listView.setLayoutParams(params);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so picks saved before the last pause are
		// included.
		hisList = help.selectDB();
		historyCityAdapter = new HistoryCity_adapter(this, hisList);
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Empty text hides the search panel and starts no new task.
		if(editText.getText().toString().equals("")){
			linearLayoutgone.setVisibility(View.GONE);
		}else{
			linearLayoutgone.setVisibility(View.VISIBLE);
			// Example: "  bei " becomes "BEI". Text made only of spaces trims to "", and the task
			// then turns search mode off.
			searchString = editText.getText().toString().trim().toUpperCase();    
			
			// A task that has already finished is left alone; only one still pending or running is
			// cancelled.
			if (curSearchTask != null && curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
		       try {
		        	curSearchTask.cancel(true);
		        }
		        catch (Exception e) {
		        	Log.i(TAG, "Fail to cancel running search task");              	
		        }

		    }
			curSearchTask = new SearchListTask();
			curSearchTask.execute(searchString);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	private HotCity_adapter city_adapter;
	 @SuppressWarnings("deprecation")
	public void addTextChangedListener(ChooseCityActivity chooseCityActivity) {
	  }
		/**
		 * Paired with MobclickAgent.onResume in onResume so that the analytics session covers the
		 * time in front.
		 */
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		@Override
		protected void onResume() {
			super.onResume();
			//友盟统计
			MobclickAgent.onResume(this);
		}

/**
 * Filters contactList by the typed keyword off the main thread and puts the result on the search
 * list.
 */
private class SearchListTask extends AsyncTask<String, Void, String> {
  // Each search fills its own list and flag in the background; the main thread takes them over in
  // onPostExecute, so the list on screen and the item click handler never see a list being filled.
  private final List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
  private boolean searching;

  @Override
  protected String doInBackground(String... params) {
    String keyword = params[0];
    // An empty keyword turns search mode off and leaves the list empty.
    searching = (keyword.length() > 0);
    if (searching) {    		
      // get all the items matching this state
      for (ContactItemInterface item : contactList) {
        CityItem contact = (CityItem)item;
        // The full name is upper-cased before matching, but the nick name is compared as it is
        // against the already upper-cased keyword.
        boolean isPinyin = contact.getFullName().toUpperCase().indexOf(keyword) > -1;
        boolean isName = contact.getNickName().indexOf(keyword) > -1;
        
        if (!isPinyin && !isName)
        	continue;
        
        found.add(item);
      }
    }

    return null;
  }

  @Override
  protected void onPostExecute(String result) {
    // The lock keeps the swap of list and flag together, so they always describe the same search.
    synchronized(searchLock) {
      filterList = found;
      inSearchMode = searching;
      if (inSearchMode) {
        // A fresh adapter is built on each search, so row positions match filterList, which the
        // click handler indexes.
        CityAdapter adapter = new CityAdapter(context_, R.layout.city_item, filterList);
        adapter.setInSearchMode(true);        	
        ontactListViewImpl.setInSearchMode(true);
        ontactListViewImpl.setAdapter(adapter);
      } else {
        CityAdapter adapter = new CityAdapter(context_, R.layout.city_item, contactList);
        adapter.setInSearchMode(false);        	
        ontactListViewImpl.setInSearchMode(false);    			
        ontactListViewImpl.setAdapter(adapter);
      }
    }        
  }        	
}
}
