/*
 * Puts the content and a right-side holder in one horizontal row, and reveals the holder by
 * scrolling the whole view left. The owning list forwards touches to onRequireTouchEvent, which
 * drags the scroll between 0 and mHolderWidth. On release it animates through smoothScrollTo and
 * the Scroller, which computeScroll steps each frame. mIsMoveClick lets the list tell a drag from
 * a tap.
 */
package com.obsalia.view;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.obsalia.cyb.R;

/**
 * 可左滑删除的列表行：左边是 setContentView 放入的内容，右边是 R.id.right_holder（“删除”）。
 * 列表（ListViewCompat）把触摸事件交给 onRequireTouchEvent，横向拖动时整行滚动露出右边。
 */
public class SlideView extends LinearLayout {
	private static final String TAG = "SlideView";
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;
	// 横向位移要超过纵向的 TAN 倍才算横向拖动
	private static final int TAN = 2;

	private FrameLayout mViewContent;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mHolderWidth;
	private int mTouchSlop;
	private int mDownX;
	private int mLastX;
	private int mLastY;
	// 本次触摸是否是横向拖动，是的话列表的点击不算数
	private boolean mIsMoveClick = false;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (FrameLayout) findViewById(R.id.view_content);
		// The width comes from the layout params, so the holder needs a fixed pixel width in the
		// layout.
		mHolderWidth = findViewById(R.id.right_holder).getLayoutParams().width;
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	public boolean ismIsMoveClick() {
		return mIsMoveClick;
	}

	/**
	 * 打开着就滑回去并返回 false；本来就是关着的返回 true（这次点击可以当作点击行）。
	 */
	public boolean close() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
			return false;
		}
		return true;
	}

	/** 慢慢收回右边 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/** 立即回到关闭状态（复用的行） */
	public void reset() {
		mScroller.abortAnimation();
		scrollTo(0, 0);
	}

	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts out as a tap, and any settle animation still running is stopped
			// so the drag begins from the current position.
			mIsMoveClick = false;
			mDownX = x;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastX and mLastY are updated at the end of every call, DOWN included, so the first
			// move's delta is measured from the down point.
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			if (Math.abs(x - mDownX) > mTouchSlop) {
				mIsMoveClick = true;
			}
			// Moves not at least twice as horizontal as vertical are ignored; dx 10 with dy 6 is
			// skipped since 10 < 12.
			if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
				break;
			}
			// Dragging left gives a negative deltaX and so raises scrollX, clamped to 0 through
			// mHolderWidth.
			int newScrollX = Math.max(0, Math.min(scrollX - deltaX, mHolderWidth));
			scrollTo(newScrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拉出超过一半就完全打开，否则收回
			int destX = scrollX > mHolderWidth / 2 ? mHolderWidth : 0;
			smoothScrollTo(destX);
			Log.i(TAG, "slide to " + destX);
			if (mOnSlideListener != null) {
				// The status reports where the row is heading, before the animation ends.
				mOnSlideListener.onSlide(this, destX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
			}
			break;
		}
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// The duration is 3 ms per pixel, so 120 pixels take 360 ms.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's position and asks for another draw until the animation
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
