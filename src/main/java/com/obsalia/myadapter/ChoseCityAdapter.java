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
	private List<String> list;

	public ChoseCityAdapter(Context context, List<String> list) {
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
		name.setText(list.get(position));
		return convertView;
	}
}
