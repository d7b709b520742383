/*
 * Binds coupon beans to rows of a coupon list, inflating each row view once and reusing it through
 * a ViewHolder. A row is coloured red and enabled when the coupon's status is "1", and it is gray
 * and disabled otherwise. Each row is labelled by coupon type, shows a minimum-spend note taken
 * from the remark, and shows an expiry time converted from Unix seconds. Row ids come from the
 * beans, not from positions.
 */
package com.obsalia.myadapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalia.application.AppGlobal;
import com.obsalia.bean.CouponBean;
import com.obsalia.cyb.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CouponListAdapter extends BaseAdapter {
	private Executor et = Executors.newFixedThreadPool(3);

	private Context context;
	private List<CouponBean> datas;
	private AppGlobal appGlobal;
	private int id;

	public CouponListAdapter(Context context, List<CouponBean> data) {
		this.context = context;
		this.datas = data;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the coupon's own id as the row id instead of its position.
		return datas.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_coupons_info, null);
			vHolder.textView3 = (TextView) convertView
					.findViewById(R.id.textView3);
			vHolder.Amount = (TextView) convertView.findViewById(R.id.Amount);
			vHolder.Remark = (TextView) convertView.findViewById(R.id.Remark);
			vHolder.ExpiryTime = (TextView) convertView
					.findViewById(R.id.ExpiryTime);
			vHolder.yhq_logol = (TextView) convertView
					.findViewById(R.id.yhq_logol);
			vHolder.l = (LinearLayout) convertView
					.findViewById(R.id.linear_coupon);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Status, coupon type and remark are compared with equals, so each of them must be
		// non-null for every coupon.
		if (datas.get(position).getStatus().equals("1")) {
			vHolder.Amount.setTextColor(Color.parseColor("#ff0000"));
			vHolder.yhq_logol.setTextColor(Color.RED);
			vHolder.l.setBackgroundResource(R.mipmap.coupon2);
			vHolder.l.setEnabled(true);
		} else {
			// Disabling the container greys out the whole coupon, matching the gray text and
			// background set next.
			vHolder.l.setEnabled(false);
			vHolder.Amount.setTextColor(Color.GRAY);
			vHolder.yhq_logol.setTextColor(Color.GRAY);
			vHolder.l.setBackgroundResource(R.mipmap.h_coupon);
		}

		// Type "1" is labelled a stored-oil voucher and type "2" an experience voucher.
		if (datas.get(position).getCoupon_type().equals("1")) {
			vHolder.textView3.setText("储油抵用券");
		} else if (datas.get(position).getCoupon_type().equals("2")) {
			vHolder.textView3.setText("体验券");
		}
		// A remark of "0" shows a 0 L threshold. Any other value is shown as a minimum order
		// amount in yuan.
		if (datas.get(position).getRemark().equals("0")) {
			vHolder.Remark.setText("订单满0L可用");
		} else {
			vHolder.Remark.setText("订单满" + datas.get(position).getRemark() + "元可用");
		}

		Log.i("info", "适配器中==datas==" + datas);
		vHolder.Amount.setText(String.valueOf(datas.get(position).getAmount()));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// ExpiryTime is a string of Unix seconds, multiplied by 1000 because Date takes
		// milliseconds; for example "1500000000" becomes 1500000000000 ms. The result is formatted
		// in the device's default time zone, and Long.valueOf throws NumberFormatException for a
		// non-numeric value.
		String d = sdf.format(new Date(
				Long.valueOf(datas.get(position).getExpiryTime()) * 1000));
		vHolder.ExpiryTime.setText(d + "前可用");
		// id ends up holding the id of the row bound most recently, not that of any particular
		// position.
		id = datas.get(position).getId();
		return convertView;
	}

	/**
	 * Keeps the row's views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		TextView textView3;
		TextView Amount;
		TextView Remark;
		TextView ExpiryTime;

		TextView yhq_logol; // 优惠券字体
		LinearLayout l; // 优惠券金额的填充
	}
}
