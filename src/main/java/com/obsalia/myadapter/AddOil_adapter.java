package com.obsalia.myadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalia.cyb.R;

import java.util.List;

/**
 * 结算页的油品格子，显示 "92#" 这样的油号。selectIndex 处的格子高亮，改后调用 notifyDataSetChanged。
 */
public class AddOil_adapter extends BaseAdapter {

    private List<Integer> list;
    private Context ctx;
    //选中的目标位
    public int selectIndex;

    public AddOil_adapter(List<Integer> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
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
        ViewHolder hold;
        if (convertView == null) {
            hold = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.view_iten_cashgv, null);
            hold.tv = (TextView) convertView.findViewById(R.id.ZhouQi);
            convertView.setTag(hold);
        } else {
            hold = (ViewHolder) convertView.getTag();
        }
        if (selectIndex == position) {
            //选中项使用选中状态背景
            hold.tv.setBackgroundResource(R.drawable.bg_crash2);
            hold.tv.setTextColor(Color.WHITE);
        } else {
            hold.tv.setBackgroundResource(R.drawable.bg_crash);
            hold.tv.setTextColor(Color.DKGRAY);
        }
        hold.tv.setText(list.get(position) + "#");

        return convertView;
    }

    private class ViewHolder {
        private TextView tv;
    }
}
