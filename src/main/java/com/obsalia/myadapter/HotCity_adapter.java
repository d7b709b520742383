/*
 * Same as the history grid, but for HotCityBean items, taking each label from getCityName.
 */
package com.obsalia.myadapter;

import android.content.Context;

import com.obsalia.bean.HotCityBean;

import java.util.List;

/**
 * 热门城市格子，显示城市名。
 */
public class HotCity_adapter extends ChoseCityAdapter {

	public HotCity_adapter(Context context, List<HotCityBean> list) {
		super(context, list);
	}

	@Override
	protected String cityName(Object item) {
		return ((HotCityBean) item).getCityName();
	}
}
