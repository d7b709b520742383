/*
 * Binds oil storage orders to list rows, each with a summary line and a foldable detail panel.
 * getView reuses row views through a ViewHolder and shades the row at position cntt with the
 * highlight colour. It fills in the order number, time, litres, oil grade, unit price, discount
 * and totals, and picks yellow cash artwork or red recharge-card artwork from the order type.
 * Click listeners bound to each row's holder open and close the detail panel. That open state is
 * not stored per order, so every bind starts with the panel folded.
 */
package com.obsalia.myadapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalia.application.AppGlobal;
import com.obsalia.bean.OilStorageBean;
import com.obsalia.cyb.R;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class OilStorageListAdapter extends BaseAdapter {
	private Executor et = Executors.newFixedThreadPool(3);

	private Context context;
	private List<OilStorageBean> datas;
	private AppGlobal appGlobal;
	Button btndel;
	TextView AddressNameId;
	public boolean isOk;
	public  Handler handler;
	/**
	 * Position of the highlighted row. The default -1 matches no position, so no row is
	 * highlighted until setCntt is called and the list is redrawn.
	 */
	int cntt = -1;
	public int getCntt() {
		return cntt;
	}

	public void setCntt(int cntt) {
		this.cntt = cntt;
	}
	private int id;
	public OilStorageListAdapter(Context context, List<OilStorageBean> data) {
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
		// Row ids are the order beans' ids rather than positions.
		return datas.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_oilstorage_info, null);
			vHolder = new ViewHolder();
			vHolder.OrderNo = (TextView) convertView
					.findViewById(R.id.order_number_history);
			vHolder.shifukuan_history = (TextView) convertView
					.findViewById(R.id.shifukuan_history);
			vHolder.date_history = (TextView) convertView
					.findViewById(R.id.date_history);
			vHolder.oilNum_history = (TextView) convertView
					.findViewById(R.id.oilNum_history);
			vHolder.oilCount_history = (TextView) convertView
					.findViewById(R.id.oilCount_history);
			vHolder.order_type = (TextView) convertView
					.findViewById(R.id.order_type);
			vHolder._detail = (LinearLayout) convertView
					.findViewById(R.id._detail);
			vHolder.see_detail = (LinearLayout) convertView
					.findViewById(R.id.see_detail);

			vHolder.detal_fangxiang = (ImageView) convertView
					.findViewById(R.id.detal_fangxiang);
			vHolder.chuyou_drums = (ImageView) convertView
					.findViewById(R.id.chuyou_drums);
			vHolder.chuyou_lable = (ImageView) convertView
					.findViewById(R.id.chuyou_lable);

			vHolder.danjia = (TextView) convertView.findViewById(R.id.danjia);
			vHolder.zongjia = (TextView) convertView.findViewById(R.id.zongjia);
			vHolder.youhuijine = (TextView) convertView
					.findViewById(R.id.youhuijine);
			vHolder.youhuiquan = (TextView) convertView
					.findViewById(R.id.youhui);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set a background, so a recycled row drops any highlight from the position
		// it showed before.
		if(cntt == position){
			Log.i("info","mmm适配器中==cntt=="+cntt+" - "+position);
			convertView.setBackgroundResource(R.color.beijing);
		} else {
			convertView.setBackgroundResource(R.color.baise);
		}
		Log.i("info", "适配器中==datas==" + datas);
		vHolder.OrderNo.setText(datas.get(position).getOrderNo());
		vHolder.date_history.setText(datas.get(position).getPaymentTime());
		// Unit suffixes are added here: "L" for litres, "#" after the oil grade and "元" for prices
		// and discounts.
		vHolder.oilCount_history.setText(datas.get(position).getLimit() + "L");
		vHolder.oilNum_history.setText(datas.get(position).getOilName() + "#");
		vHolder.shifukuan_history.setText(datas.get(position).getAmount());
		// This text is replaced below, because both branches of the order type check set the label
		// again.
		vHolder.order_type.setText(datas.get(position).getOrderType());
		vHolder.danjia.setText(datas.get(position).getOil_price() + "元");
		vHolder.youhuijine.setText(datas.get(position).getDiscount() + "元");
		vHolder.youhuiquan.setText(datas.get(position).getYouhui());
		vHolder.zongjia.setText(datas.get(position).getAmount() + "元");
		// Order type "0" is shown as a cash order with yellow drum and label art. Every other
		// value is shown as a recharge-card order in red. getOrderType must be non-null because
		// equals is called on it.
		if (datas.get(position).getOrderType().equals("0")) {
			vHolder.order_type.setBackgroundResource(R.drawable.pic06);
			vHolder.chuyou_drums.setBackgroundResource(R.mipmap.yellow_drums);
			vHolder.chuyou_lable.setBackgroundResource(R.mipmap.yellow_label);
			vHolder.order_type.setText("现金");
		} else {
			vHolder.order_type.setBackgroundResource(R.drawable.pic05);
			vHolder.chuyou_drums.setBackgroundResource(R.mipmap.red_drums);
			vHolder.chuyou_lable.setBackgroundResource(R.mipmap.red_label);
			vHolder.order_type.setText("充值卡");
		}

		// Final copy of the holder for the click listeners, which toggle the views of the row they
		// were bound with.
		final ViewHolder finalVHolder = vHolder;
		// A reused row starts folded, whichever order it showed before.
		vHolder._detail.setVisibility(View.GONE);
		vHolder.see_detail.setVisibility(View.VISIBLE);
		// Tapping "see detail" opens the panel and hides the link, and tapping the open panel
		// folds it back. Because the two views always switch together, exactly one of them is
		// visible at a time.
		vHolder.see_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finalVHolder._detail.setVisibility(View.VISIBLE);
				finalVHolder.see_detail.setVisibility(View.GONE);
			}
		});

		vHolder._detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finalVHolder._detail.setVisibility(View.GONE);
				finalVHolder.see_detail.setVisibility(View.VISIBLE);
			}
		});
		Log.i("info","adapter中==listItemId=="+datas.get(position).getId());
		// id keeps only the id of the most recently bound row.
		id = datas.get(position).getId();
		Log.i("info","adapter中==id=="+id);

		return convertView;
	}

	/**
	 * Caches the row's views so their lookups happen once per inflated row.
	 */
	class ViewHolder {
		TextView OrderNo;
		TextView shifukuan_history;
		TextView date_history;
		TextView oilNum_history;
		TextView oilCount_history;
		TextView order_type;
		LinearLayout _detail;
		LinearLayout see_detail;

		TextView id;

		ImageView detal_fangxiang;
		ImageView chuyou_drums;
		ImageView chuyou_lable;

		TextView danjia;
		TextView zongjia;
		TextView youhuijine;
		TextView youhuiquan;
	}

}
