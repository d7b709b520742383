/*
 * Binds province rows to city_item cells, caching the two TextViews in a ViewHolder tag. A row
 * shows a letter header only when it is the first row with that initial.
 */
package com.obsalia.myadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalia.bean.AllCityBean;
import com.obsalia.cyb.R;

import java.util.List;

/**
 * 全部省份列表（已按 sortLetters 排好序），每个首字母的第一行上方显示字母标题。
 */
public class AllCityAdapter extends BaseAdapter {
	private List<AllCityBean> list;
	private Context context;

	public AllCityAdapter(List<AllCityBean> list, Context context) {
		this.list = list;
		this.context = context;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.city_item, null);
			holder.section = (TextView) convertView.findViewById(R.id.city_section);
			holder.name = (TextView) convertView.findViewById(R.id.city_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The section is the uppercase first char of sortLetters as an int, so sortLetters must be
		// non-empty; the (char) cast turns it back into a letter. With initials A, A, B, rows 0
		// and 2 get headers A and B and row 1 gets none.
		int section = getSectionForPosition(position);
		// 该字母的第一行才显示字母标题
		if (position == getPositionForSection(section)) {
			holder.section.setVisibility(View.VISIBLE);
			holder.section.setText(String.valueOf((char) section));
		} else {
			holder.section.setVisibility(View.GONE);
		}
		holder.name.setText(list.get(position).cityName);
		return convertView;
	}

	/**
	 * 首字母（大写）
	 */
	private int getSectionForPosition(int position) {
		return list.get(position).sortLetters.toUpperCase().charAt(0);
	}

	/**
	 * 首字母为 section 的第一行的位置，没有返回 -1
	 */
	public int getPositionForSection(int section) {
		// A linear scan from the top, so each drawn row costs a pass over the list. If the data is
		// unsorted, a letter's header appears only at its first occurrence.
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	private class ViewHolder {
		private TextView section;
		private TextView name;
	}
}
