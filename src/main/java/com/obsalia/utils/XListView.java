/*
 * Extends ListView with a pull-down header that grows under the finger and a tappable footer, and
 * reports both through IXListViewListener. onTouchEvent resizes the header through setHeaderHeight
 * while the finger moves. On release it either locks the header at the threshold and calls
 * onRefresh, or collapses it. The caller must call stopRefresh or stopLoadMore when its work ends,
 * because the two flags block further pulls and taps until then.
 */
package com.obsalia.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的 ListView。顶部固定加了一行刷新头，所以条目位置从1开始。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mHeader;
	private TextView mFooter;
	/**
	 * This is the pull height in pixels (60 dp) that a release must exceed to refresh, and the
	 * header is held at it while refreshing.
	 */
	private int mThreshold;
	private float mLastY;
	private float mPulled;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private boolean mEnablePullRefresh = true;
	private String mTime;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mThreshold = (int) (60 * density);
		// 头和尾都包在 LinearLayout 里，靠里面 TextView 的高度来显示/隐藏
		LinearLayout headerBox = new LinearLayout(context);
		mHeader = makeText(context);
		headerBox.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerBox, null, false);
		LinearLayout footerBox = new LinearLayout(context);
		mFooter = makeText(context);
		mFooter.setText("查看更多");
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer is three quarters of the threshold, so 45 dp.
		footerBox.addView(mFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mThreshold * 3 / 4));
		addFooterView(footerBox, null, false);
	}

	private TextView makeText(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		return tv;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooter.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mTime = time;
	}

	/**
	 * Taps are ignored while a load runs, so there is one onLoadMore per stopLoadMore.
	 */
	private void startLoadMore() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooter.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(float height) {
		// Negative heights clamp to 0. The label compares the unclamped height with the threshold
		// and shows the loading text whenever a refresh is running.
		mPulled = Math.max(height, 0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		lp.height = (int) mPulled;
		mHeader.setLayoutParams(lp);
		String state = mPullRefreshing ? "正在加载..." : (height > mThreshold ? "松开刷新" : "下拉刷新");
		mHeader.setText(mTime == null ? state : state + "\n上次更新：" + mTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling starts only at the top of the list and continues while the header is open,
			// so moving the finger back up shrinks it again.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mPulled > 0 || deltaY > 0)) {
				// Finger travel is divided by 1.8, so a 90-pixel move adds 50 pixels of header;
				// setSelection(0) keeps the header in view as it grows.
				setHeaderHeight(mPulled + deltaY / 1.8f);
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A pull past the threshold snaps the header to exactly the threshold and starts a
			// refresh; a shorter pull collapses it to 0.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && mPulled > mThreshold) {
					mPullRefreshing = true;
					setHeaderHeight(mThreshold);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else if (mPulled > 0) {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
