/*
 * Fixed array of five drawable ids, each the same image.
 */
package com.obsalia.utils;

import com.obsalia.cyb.R;

/**
 * 广告图片资源获取
 * 
 */
public class ImageAds {
	public static final int mPics[] = { R.drawable.bg_ad, R.drawable.bg_ad, R.drawable.bg_ad,
			R.drawable.bg_ad, R.drawable.bg_ad };
}
