/*
 * Shows the about screen: the back image closes it, and each of four rows opens the help web-view
 * activity, passing a fixed page address under the extra 'helpBean' and a heading under 'title'.
 * Analytics tracking starts on resume and stops on pause.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于页面
 */
public class AboutUsActivity extends Activity {
	ImageView back ;//返回
	LinearLayout versonmessage;//版本信息
	LinearLayout callus;//联系我们
	LinearLayout useragreement;//用户协议
	LinearLayout privaterules;//隐私条款
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);

		// Only this image finishes the screen from inside the layout; the four rows below open new
		// screens on top of it.
		back = (ImageView) findViewById(R.id.btn_back_include);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		callus = (LinearLayout) findViewById(R.id.callus);
		versonmessage = (LinearLayout) findViewById(R.id.versonmessage);
		useragreement = (LinearLayout) findViewById(R.id.useragreement);
		privaterules = (LinearLayout) findViewById(R.id.privaterules);
		callus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page address goes under 'helpBean' and the heading under 'title'; the other
				// three rows build the same intent with different values for these two keys.
				Intent helpIntent = new Intent(AboutUsActivity.this, WebView_HelpActivity.class);
				helpIntent.putExtra("helpBean", "http://weixin.fuelapp.example/app/about/contact.html");
				helpIntent.putExtra("title","联系我们");
				startActivity(helpIntent);
			}
		});
		versonmessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent helpIntent = new Intent(AboutUsActivity.this, WebView_HelpActivity.class);
				helpIntent.putExtra("helpBean", "http://weixin.fuelapp.example/app/about/androidversion.html");
				helpIntent.putExtra("title","版本信息");
				startActivity(helpIntent);
			}
		});
		useragreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent helpIntent = new Intent(AboutUsActivity.this, WebView_HelpActivity.class);
				helpIntent.putExtra("helpBean", "http://weixin.fuelapp.example/app/service/useragreement.html");
				helpIntent.putExtra("title","用户协议");
				startActivity(helpIntent);
			}
		});
		privaterules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent helpIntent = new Intent(AboutUsActivity.this, WebView_HelpActivity.class);
				helpIntent.putExtra("helpBean", "http://weixin.fuelapp.example/app/service/privacypolicy.html");
				helpIntent.putExtra("title","隐私条款");
				startActivity(helpIntent);
			}
		});
	}
	/**
	 * The analytics calls in onPause and onResume are kept as a pair so the library can measure
	 * time spent on this screen.
	 */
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
