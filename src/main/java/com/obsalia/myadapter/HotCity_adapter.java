package com.obsalia.myadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalia.bean.HotCityBean;
import com.obsalia.cyb.R;

import java.util.List;

/**
 * 热门城市格子，显示城市名。
 */
public class HotCity_adapter extends BaseAdapter {
	private Context context;
	private List<HotCityBean> list;

	public HotCity_adapter(Context context, List<HotCityBean> list) {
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
			convertView = View.inflate(context, R.layout.item_city_text, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.city_text);
		name.setText(list.get(position).getCityName());
		return convertView;
	}
}
