/*
 * Hands out the caller's own View objects as pages: each is added to the container when shown and
 * removed when dropped. Identity comparison in isViewFromObject ties a page back to its view. A
 * view must have no other parent when it is added. The context argument is unused.
 */
package com.obsalia.myadapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页 ViewPager 的页面，每页是 lists 里的一个 View。列表会被原地清空重填，
 * 所以 getItemPosition 返回 POSITION_NONE，notifyDataSetChanged 后全部页面重建。
 */
public class MyPagerAdapter extends PagerAdapter {
	private List<View> lists;

	public MyPagerAdapter(List<View> lists, Context context) {
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = lists.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
