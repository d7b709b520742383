/*
 * Rewrites its own intent before super.onCreate, because the parent reads helpBean and title
 * there; after that call the extras would be read too late.
 */
package com.obsalia.cyb;

import android.os.Bundle;

/**
 * 首页广告的落地页：网址取 extra "url"，在帮助网页的页面里显示，标题为"活动详情"
 */
public class GgActivity extends WebView_HelpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("helpBean", getIntent().getStringExtra("url")).putExtra("title", "活动详情");
		super.onCreate(savedInstanceState);
	}
}
