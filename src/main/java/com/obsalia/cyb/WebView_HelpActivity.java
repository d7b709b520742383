/*
 * Shows a web page under a title bar. Both the title and the address come from intent extras read
 * once in onCreate, and the back button simply finishes.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 帮助、协议等网页：标题取 extra "title"，网址取 extra "helpBean"
 */
public class WebView_HelpActivity extends Activity {

	WebView webview_help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_help);
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview_help = (WebView) findViewById(R.id.webview_help);
		// JavaScript is on, so pages that need scripts work inside this view.
		webview_help.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this view instead of handing them to
		// an external browser.
		webview_help.setWebViewClient(new WebViewClient());
		webview_help.loadUrl(getIntent().getStringExtra("helpBean"));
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
