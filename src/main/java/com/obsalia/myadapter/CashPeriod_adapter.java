/*
 * Turns a list of month counts into cells labelled "N个月" (N months). The cell at selectIndex gets
 * the selected background and white text, and every other cell gets the plain background and dark
 * gray text.
 */
package com.obsalia.myadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalia.cyb.R;

import java.util.List;
import java.util.Map;

public class CashPeriod_adapter extends BaseAdapter {

    private List<Integer> list;
    private List<Map<String, Integer>> listOnce;
    private Context ctx;
    //选中的目标位
    public int selectIndex;
    /**
     * The lists are kept by reference, so the caller's later changes appear after the next redraw.
     */
    public CashPeriod_adapter(List list,List listOnce,Context ctx){
        this.list = list;
        this.listOnce = listOnce;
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
        if (convertView == null){
            hold = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.view_iten_cashgv,null);
            hold.tv = (TextView) convertView.findViewById(R.id.ZhouQi);
            convertView.setTag(hold);
        }else{
            hold = (ViewHolder) convertView.getTag();
        }
        // Both branches set the background and the text colour, so a recycled cell never keeps the
        // look of its previous position.
        if(selectIndex == position){
            //选中项使用选中状态背景
            hold.tv.setBackgroundResource(R.drawable.bg_crash2);
            hold.tv.setTextColor(Color.WHITE);
        }else{
            hold.tv.setBackgroundResource(R.drawable.bg_crash);
            hold.tv.setTextColor(Color.DKGRAY);
        }
        hold.tv.setText(list.get(position)+"个月");

        return convertView;
    }

    private class ViewHolder{
        private TextView tv;
    }
}
