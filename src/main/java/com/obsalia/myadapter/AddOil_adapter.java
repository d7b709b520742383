/*
 * Reuses the parent's cell and rewrites only its ZhouQi text, so the layout and highlighting stay
 * the parent's. An item of 95 shows as "95#".
 */
package com.obsalia.myadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalia.cyb.R;

import java.util.List;

/**
 * 结算页的油品格子：与 CashPeriod_adapter 同样的格子和 selectIndex 高亮，显示 "92#" 这样的油号。
 */
public class AddOil_adapter extends CashPeriod_adapter {

    public AddOil_adapter(List<Integer> list, Context ctx) {
        super(list, null, ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.ZhouQi)).setText(getItem(position) + "#");
        return view;
    }
}
