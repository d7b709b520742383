/*
 * Loads one image through the shared Universal Image Loader instance into a full-screen view and
 * closes on tap. Umeng's pause and resume hooks bracket each visit.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 发票大图，图片网址取 extra "url"，点击关闭
 */
public class BigImageViewActivity extends Activity {

	ImageView big_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_image);
		big_image = (ImageView) findViewById(R.id.big_image);
		// The loader fetches asynchronously, so the screen appears before the image does; the
		// address is read once here and not kept.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), big_image);
		big_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
