/*
 * Binds wallet detail records to list rows, and each row shows the entry's amount, time, type
 * label and settlement balance. The direction code sets the sign, colour and label: code 2 shows
 * as a grey withdrawal with a minus sign, and any other value shows as a blue settlement with a
 * plus sign. Child views are cached in a view holder, so recycled rows skip the lookups.
 */
package com.obsalia.myadapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalia.application.AppGlobal;
import com.obsalia.bean.WalletMingxiBean;
import com.obsalia.cyb.R;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class WalletMingxiListAdapter extends BaseAdapter {

    private Context context;
    private List<WalletMingxiBean> datas;
    private AppGlobal appGlobal;	// 全局变量类

    private int id;// 用于记录订单在列表中在数据库中的id
    private int Direction;
    private Executor et = Executors.newFixedThreadPool(3);
    public boolean isOk;
    public Handler handler;
    public WalletMingxiListAdapter(Context context,List<WalletMingxiBean> data) {
        this.context = context;
        this.datas = data;
    }



    @Override
    public int getCount() {
        Log.e("==================",""+datas.size());
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the record's own id, not its position.
        return datas.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_wallet_mingxi_info, null);
            vHolder = new ViewHolder();

            vHolder.Amount = (TextView) convertView.findViewById(R.id.amont);
            vHolder.PaymentTime = (TextView) convertView.findViewById(R.id.paymentTime);
            vHolder.Mode = (TextView) convertView.findViewById(R.id.mode);
            vHolder.Yue = (TextView) convertView.findViewById(R.id.detal_yue);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }


        // Both branches set the colour, the sign and the label, so a recycled row does not keep
        // the look of the entry it showed before. For example, an amount of 50 shows as -50 in
        // grey when the direction is 2, and as +50 in blue when it is 1.
        if (datas.get(position).getDirection().equals("2")){
            vHolder.Amount.setTextColor(Color.GRAY);
            vHolder.Amount.setText("-"+datas.get(position).getAmount());
            vHolder.Mode.setText("提现");
        } else {
            vHolder.Amount.setTextColor(Color.parseColor("#529dde"));
            vHolder.Amount.setText("+"+datas.get(position).getAmount());
            vHolder.Mode.setText("结算");
        }
        vHolder.PaymentTime.setText(datas.get(position).getPaymentTime());

        // The balance view shows getSettlementAccount exactly as returned, with no formatting or
        // unit added.
        vHolder.Yue.setText(datas.get(position).getSettlementAccount());

        Log.i("info", "adapter中==listItemId==" + datas.get(position).getId());
        // Overwritten on every bind, so it ends up holding the id of the row drawn last.
        id = datas.get(position).getId();
        Log.i("info", "adapter中==id==" + id);

        return convertView;
    }

    class ViewHolder {
        TextView Amount;//提现金额或者结算金额
        TextView Mode;//支付方式
        TextView PaymentTime;//支付时间
        TextView Yue;//结算余额
    }

}
