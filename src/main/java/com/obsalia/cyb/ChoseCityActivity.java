/*
 * Shows the city names held by AppGlobal and, when one is tapped, makes it the current city in
 * AppGlobal and returns RESULT_OK. The names and codes come from two AppGlobal lists matched by
 * position, so entry n of the code list must belong to entry n of the name list. A location lookup
 * starts when the screen opens and only fills the province label. The close button finishes
 * without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.OilListBean;
import com.obsalia.myadapter.ChoseCityAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择车在城市的界面
 */
public class ChoseCityActivity extends Activity {

	private ListView listView_show_ls;
	private List<OilListBean> list = new ArrayList<OilListBean>();
	private AppGlobal appGlobal;
	private List<String> list_city = new ArrayList<String>();
	private List<String> list_code = new ArrayList<String>();

	private ChoseCityAdapter choseCityAdapter;

	TextView location_now_chose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cityactivity);

		appGlobal = (AppGlobal) getApplicationContext();
		list_city = appGlobal.getCityLists();
		list = appGlobal.getOilDatas();
		list_code = appGlobal.getCityCode();

		listView_show_ls = (ListView) findViewById(R.id.listView_show_ls);
		location_now_chose = (TextView) findViewById(R.id.location_now_chose);
		choseCityAdapter = new ChoseCityAdapter(ChoseCityActivity.this,
				list_city);
		listView_show_ls.setAdapter(choseCityAdapter);

		listView_show_ls
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String citynameString = list_city.get(position);
						// The code is taken at the same position as the name; the two lists must
						// be the same length and in the same order.
						String cityidString = list_code.get(position);

						appGlobal.setCityName(citynameString);
						appGlobal.setCityId(cityidString);
						appGlobal.clearOilLists();
						setResult(RESULT_OK);
						finish();

					}
				});
		findViewById(R.id.chooseCity_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		BaiduLocation();
	}

	/**
	 * Each call creates and starts its own client and listener. The callback writes the province
	 * into location_now_chose.
	 */
	private void BaiduLocation() {

		// 1.创建百度定位的一个客户端
		LocationClient client = new LocationClient(getApplicationContext());
		// 2.设置定位的操作
		LocationClientOption option = new LocationClientOption();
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
				location_now_chose.setText(province);
			}
		});
		// 开始定位
		client.start();
	}

}
