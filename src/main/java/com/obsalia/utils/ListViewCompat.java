/*
 * Routes touches to a swipeable row. dispatchTouchEvent picks the row on each press; onTouchEvent
 * then hands every later event to that row before normal list handling, so clicks and scrolling
 * still work.
 */
package com.obsalia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obsalia.view.SlideView;

/**
 * 行是 SlideView 的列表：按下时记住手指下的行，之后的触摸事件转给该行，使其可以左右滑动。
 * getPosition() 返回最后一次按下的行。
 */
public class ListViewCompat extends ListView {

	private SlideView mFocusedItemView;
	private int mPosition = INVALID_POSITION;

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getPosition() {
		return mPosition;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 在这里记录，点击行内的删除按钮时列表自己的 onTouchEvent 收不到按下事件
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mPosition = pointToPosition((int) event.getX(), (int) event.getY());
			// pointToPosition returns an adapter index, while getChildAt counts visible children,
			// hence the offset: first visible 10 and row 12 give child 2. A press outside any row
			// yields an out-of-range index and a null row.
			View child = getChildAt(mPosition - getFirstVisiblePosition());
			mFocusedItemView = child instanceof SlideView ? (SlideView) child : null;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When no SlideView row was pressed, events go only to the list itself.
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
