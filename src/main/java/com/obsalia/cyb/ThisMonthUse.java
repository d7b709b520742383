/*
 * Shows this month's usage in a list through the UsedPerMonth adapter, which is fed the city list
 * and oil data held by AppGlobal. When the city list is empty, a notice dialog appears whose
 * button closes the screen. The list is still bound in either case, so the screen behind the
 * dialog is fully built.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalia.application.AppGlobal;
import com.obsalia.bean.OilListBean;
import com.obsalia.myadapter.UsedPerMonth;

import java.util.ArrayList;
import java.util.List;

public class ThisMonthUse extends Activity{

	private UsedPerMonth adapter;
	private AppGlobal appGlobal;
	private ListView listView;
	private List<String> cityLists = new ArrayList<String>();  
	private   List<OilListBean> oilDatas = new ArrayList<OilListBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thismonthuse);
		appGlobal = (AppGlobal) getApplicationContext();
		 listView=(ListView) findViewById(R.id.listview_per);
		// The empty list created with the field is replaced here by the list from AppGlobal.
		cityLists =appGlobal.getCityLists();
		 if(cityLists.size()==0){
			 View v = View.inflate(ThisMonthUse.this, R.layout.warn, null);
			 TextView b=(TextView) v.findViewById(R.id.know);	
			 TextView tv=(TextView) v.findViewById(R.id.tixing);	
			tv.setText("您还没有储油");
				// show() is called before setContentView because an AlertDialog installs its own
				// layout when first shown; setting the view afterwards replaces that layout with
				// the notice.
				final AlertDialog alertDialog = new AlertDialog.Builder(ThisMonthUse.this).create();
				alertDialog.show();
				alertDialog.setContentView(v);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		 }
		  // The adapter receives the oil data and city list together, both taken from AppGlobal.
		  oilDatas =appGlobal.getOilDatas();
	      adapter = new UsedPerMonth(ThisMonthUse.this,oilDatas,cityLists);
		 listView.setAdapter(adapter);
		
		findViewById(R.id.back_per).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				finish();
			}
		});	
}
}
