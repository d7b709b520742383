/*
 * Binds a list of settlement records to list rows, and each row shows a status, an amount prefixed
 * with a yuan sign, a time and an image that the shared ImageLoader loads asynchronously. A view
 * holder caches each row's child views, so recycled rows skip the findViewById lookups. The caller
 * sets the cntt index to draw one row on a different background. The status code picks the label,
 * the colour band and the icon for each row.
 */
package com.obsalia.myadapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.SettlementBean;
import com.obsalia.cyb.R;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SettlementListAdapter extends BaseAdapter {

	private Context context;
	private List<SettlementBean> datas;
	private AppGlobal appGlobal;	// 全局变量类

	TextView AddressNameId;
	Button btndel;
	private int id;// 用于记录订单在列表中在数据库中的id
	private DisplayImageOptions options;// 图片显示选项
	private Executor et = Executors.newFixedThreadPool(3);
	public boolean isOk;
	public Handler handler;
	public SettlementListAdapter(Context context,List<SettlementBean> data) {
		this.context = context;
		this.datas = data;
		// The options are built once and reused for every row. One placeholder drawable covers the
		// loading, empty-URI and failed cases, and RGB_565 uses two bytes per pixel instead of
		// four, with no transparency.
		options = new DisplayImageOptions.Builder()
				.delayBeforeLoading(1) // 对imageview进行回收并重新开始下载时间
				.cacheInMemory(true)// 缓存到内存
				.cacheOnDisk(true)// 缓存到文件
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 按2的幂次采样缩放
				.bitmapConfig(Bitmap.Config.RGB_565) // 不透明
				.showImageOnLoading(R.drawable.cyb_red) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.cyb_red)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.cyb_red) // 设置图片加载或解码过程中发生错误显示的图片
				.build();
	}

	/**
	 * Index of the row drawn with the highlight background. The default -1 matches no position, so
	 * no row is highlighted until setCntt is called. A new value only shows on a row when getView
	 * next runs for it, for example after notifyDataSetChanged.
	 */
	int cntt = -1;
	public int getCntt() {
		return cntt;
	}

	public void setCntt(int cntt) {
		this.cntt = cntt;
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
		// Returns the record's own id, not its position in the list.
		return datas.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_settlement_info, null);
			vHolder = new ViewHolder();

			vHolder.Status = (TextView) convertView.findViewById(R.id.Status);
			vHolder.Amount = (TextView) convertView.findViewById(R.id.Amount);
			vHolder.imgurl = (ImageView) convertView.findViewById(R.id.imagefapiao);
			vHolder.Time = (TextView) convertView.findViewById(R.id.Time);
			vHolder.Status_image = (ImageView) convertView.findViewById(R.id.Status_image);
			vHolder.Status_color = (LinearLayout) convertView.findViewById(R.id.Stadus_color);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set a background because a recycled row may still carry the highlight from
		// another position.
		if(cntt == position){
			Log.i("info","mmm适配器中==cntt=="+cntt+" - "+position);
			convertView.setBackgroundResource(R.color.beijing);
		}else{
			convertView.setBackgroundResource(R.color.baise);
		}
		Log.i("info","适配器中==datas=="+datas);
		// The raw status code is written first, and the branches below replace it with a label for
		// codes 0, 1 and 2. Any other code stays as raw text, and the colour band and icon keep
		// whatever the reused view last had.
		vHolder.Status.setText(datas.get(position).getStatus());
		vHolder.Amount.setText("￥"+datas.get(position).getAmount());
		ImageLoader.getInstance().displayImage(datas.get(position).getImgurl(),vHolder.imgurl,options);
		vHolder.Time.setText(datas.get(position).getTime()); 	
		if(datas.get(position).getStatus().equals("0")){
			vHolder.Status_color.setBackgroundResource(R.color.yellow);
			vHolder.Status_image.setBackgroundResource(R.mipmap.audit);
			vHolder.Status.setText("审核中");
		}else if(datas.get(position).getStatus().equals("1")){
			vHolder.Status_color.setBackgroundResource(R.color.green);
			vHolder.Status_image.setBackgroundResource(R.mipmap.complete);
			vHolder.Status.setText("已完成");
		}else if(datas.get(position).getStatus().equals("2")){
			vHolder.Status_color.setBackgroundResource(R.color.redback);
			vHolder.Status_image.setBackgroundResource(R.mipmap.refused);
			vHolder.Status.setText("已拒绝");
		}
		Log.i("info","adapter中==listItemId=="+datas.get(position).getId());
		// Overwritten on every bind, so it holds the id of the row bound most recently, not of a
		// selected row.
		id = datas.get(position).getId();
		Log.i("info","adapter中==id=="+id);
		return convertView;
	}

	class ViewHolder {
		TextView Status;//结算状态：0审核中;1已完成;2已拒绝
		TextView Amount;//结算金额
		ImageView imgurl;//图片连接地址
		TextView Time;//创建时间
		ImageView Status_image;
		LinearLayout Status_color;
		TextView id;
	}

}
