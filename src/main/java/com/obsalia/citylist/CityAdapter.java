/*
 * Draws each row by reusing the recycled view or inflating the given layout. It puts the item's
 * display text in city_name and decides per row whether city_section shows a letter.
 */
package com.obsalia.citylist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obsalia.cyb.R;

import java.util.List;

/**
 * 城市列表行：每个拼音首字母的第一行上方显示字母标题；搜索模式下不显示标题。
 * 行布局要有 R.id.city_section 和 R.id.city_name（city_item.xml）。
 */
public class CityAdapter extends ArrayAdapter<ContactItemInterface> {
    private int resource;
    private boolean inSearchMode = false;

    public CityAdapter(Context context, int resource, List<ContactItemInterface> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
    }

    private String getSection(int position) {
        // The section is the uppercased first character of getItemForIndex, so an empty index
        // string would throw here.
        return getItem(position).getItemForIndex().substring(0, 1).toUpperCase();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), resource, null);
        }
        TextView section = (TextView) convertView.findViewById(R.id.city_section);
        TextView name = (TextView) convertView.findViewById(R.id.city_name);
        String letter = getSection(position);
        // A header shows only outside search mode and only when the letter differs from the row
        // above. For example, anhui then beijing give headers A and B, while guangdong after gansu
        // gets none because both start with G.
        if (!inSearchMode && (position == 0 || !letter.equals(getSection(position - 1)))) {
            section.setVisibility(View.VISIBLE);
            section.setText(letter);
        } else {
            section.setVisibility(View.GONE);
        }
        name.setText(getItem(position).getDisplayInfo());
        return convertView;
    }
}
