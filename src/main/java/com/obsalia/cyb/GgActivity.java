package com.obsalia.cyb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 首页广告的落地页，网址取 extra "url"
 */
public class GgActivity extends Activity {

	WebView webview_gg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gg);
		((TextView) findViewById(R.id.title_text)).setText("活动详情");
		findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview_gg = (WebView) findViewById(R.id.webview_gg);
		webview_gg.getSettings().setJavaScriptEnabled(true);
		webview_gg.setWebViewClient(new WebViewClient());
		webview_gg.loadUrl(getIntent().getStringExtra("url"));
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
