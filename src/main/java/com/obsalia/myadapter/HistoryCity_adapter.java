/*
 * Narrows ChoseCityAdapter to History_Bean items and takes each row's text from getCityName; other
 * item types fail the cast.
 */
package com.obsalia.myadapter;

import android.content.Context;

import com.obsalia.bean.History_Bean;

import java.util.List;

/**
 * 最近选过的城市格子，显示城市名。
 */
public class HistoryCity_adapter extends ChoseCityAdapter {

	public HistoryCity_adapter(Context context, List<History_Bean> list) {
		super(context, list);
	}

	@Override
	protected String cityName(Object item) {
		return ((History_Bean) item).getCityName();
	}
}
