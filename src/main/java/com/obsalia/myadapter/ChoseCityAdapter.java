/*
 * Base for the city-name grids. It handles counting, item lookup and view reuse, and subclasses
 * change only cityName to pull the name out of their own item type.
 */
package com.obsalia.myadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalia.cyb.R;

import java.util.List;

/**
 * 用户有储油的城市名列表。
 */
public class ChoseCityAdapter extends BaseAdapter {
	private Context context;
	private List<?> list;

	public ChoseCityAdapter(Context context, List<?> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_chosecity, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.chosecity_name);
		name.setText(cityName(list.get(position)));
		return convertView;
	}

	/** 城市名：这里列表项本身就是城市名，热门城市、历史城市从各自的 bean 取。 */
	protected String cityName(Object item) {
		// This default needs String items; any other item type throws ClassCastException when its
		// row is drawn.
		return (String) item;
	}
}
