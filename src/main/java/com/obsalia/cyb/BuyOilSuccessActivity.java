/*
 * Shows the screen that follows a completed oil purchase. onCreate fills the order-number view
 * from the "TradeNo" extra and a message built from the total litres held by the shared AppGlobal,
 * and keeps the "oilAmount" extra in a field. getName turns an oil type id into its display name
 * by parsing the base JSON that AppGlobal holds. Complete leaves for the main activity, and
 * onPause/onResume report this screen to the analytics agent.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.NewBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyOilSuccessActivity extends Activity {
	private TextView oilAnount;
	private TextView orderId;
	private String TypeName;
	private String OilMount;
	private String BalanceOfMonth;
	private String Balance;
	private TextView txtOil;
	private AppGlobal appGlobal;
	private LeftActivity left_news = new LeftActivity();
	/**
	 * Kept in the map field across calls: each getName call refills it, so later calls overwrite
	 * entries with the same id rather than duplicating them.
	 */
	private List<NewBean> news = new ArrayList();

	Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_oil_success);

		oilAnount = (TextView) findViewById(R.id.txtPayBuyOil);

		orderId = (TextView) findViewById(R.id.pay_getOilOrderId);

		txtOil = (TextView) findViewById(R.id.txtOil);

		appGlobal = (AppGlobal) getApplicationContext();

		String oilTypeId = getIntent().getStringExtra("oilTypeId");
		String TradeNo = getIntent().getStringExtra("TradeNo");
		orderId.setText(TradeNo);
		// The text reads "congratulations, you got N litres of oil", with N taken as-is from the
		// application object.
		String totalOil = "恭喜您获得了" + appGlobal.getTotalOil() + "升油";
		txtOil.setText(totalOil);
		OilMount = getIntent().getStringExtra("oilAmount");
	}

	/**
	 * Walks Oils.List in the base JSON and records every Id→Name pair before the lookup. If
	 * parsing fails part-way, the ids read so far stay in the map. An id not found returns null.
	 */
	public String getName(String id) {
		String Oname = null;
		String result = null;

		try {
			JSONObject jsonObj = new JSONObject(appGlobal.getBaseJson());
			JSONObject Oils = jsonObj.getJSONObject("Oils");

			JSONArray listOils = Oils.getJSONArray("List");
			for (int i = 0; i < listOils.length(); i++) {
				JSONObject itemOil = listOils.getJSONObject(i);
				String OType = itemOil.getString("Id");
				Oname = itemOil.getString("Name");

				map.put(OType, Oname);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Still runs after a JSONException, so a failed parse can still answer from entries left
		// by an earlier successful call.
		result = map.get(id);

		return result;
	}

	public void Complete(View view) {
		// finish only marks the activity to close once this method returns, so the startActivity
		// call below still runs from this context.
		finish();
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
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
