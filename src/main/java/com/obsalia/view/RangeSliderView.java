/*
 * Draws a horizontal track of evenly spaced slots with a round thumb, and turns touches into a
 * slot index. slotX maps an index to a pixel position inside the padding. Touches only move the
 * drawn thumb through touchX, and the index is chosen once, on release, by nearestIndex, so there
 * is at most one onSlide per gesture.
 */
package com.obsalia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 分档滑动条：rangeCount 个档位均匀分布在一条线上，拖动或点击后停到最近的档位，
 * 档位变化时回调 OnSlideListener.onSlide(index)。setInitialIndex 只改显示，不回调。
 */
public class RangeSliderView extends View {
	private static final int FILLED_COLOR = Color.rgb(0xF5, 0x7C, 0x00);
	private static final int EMPTY_COLOR = Color.rgb(0xCC, 0xCC, 0xCC);

	private int rangeCount = 0;
	private int currentIndex = 0;
	// 拖动中手指的位置，-1 表示没有拖动
	private float touchX = -1;
	/**
	 * The thumb radius, slot dot radius and track stroke come from 10, 5 and 3 dp.
	 */
	private float radius, slotRadius, lineWidth;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSlideListener listener;

	public interface OnSlideListener {
		void onSlide(int index);
	}

	public RangeSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 10 * density;
		slotRadius = 5 * density;
		lineWidth = 3 * density;
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}

	/**
	 * 档位数变少时，当前档位退到最后一档。
	 */
	public void setRangeCount(int rangeCount) {
		this.rangeCount = rangeCount;
		if (currentIndex >= rangeCount) {
			currentIndex = Math.max(0, rangeCount - 1);
		}
		invalidate();
	}

	/**
	 * Stores the index as given; only setRangeCount pulls an index back into range.
	 */
	public void setInitialIndex(int index) {
		currentIndex = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for four thumb radii plus padding in height, and takes the width the parent offers.
		int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	private float slotX(int index) {
		float left = getPaddingLeft() + radius;
		float right = getWidth() - getPaddingRight() - radius;
		if (rangeCount < 2) {
			return left;
		}
		// Example: width 300, no padding, radius 10 and 5 slots give x = 10, 80, 150, 220, 290.
		return left + (right - left) * index / (rangeCount - 1);
	}

	private int nearestIndex(float x) {
		int nearest = 0;
		// A strict less-than keeps the lower index on a tie, so a point exactly midway snaps left.
		for (int i = 1; i < rangeCount; i++) {
			if (Math.abs(slotX(i) - x) < Math.abs(slotX(nearest) - x)) {
				nearest = i;
			}
		}
		return nearest;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (rangeCount < 1) {
			return;
		}
		float y = getHeight() / 2f;
		// While dragging, the thumb follows the finger; otherwise it sits on the current slot.
		float thumbX = touchX >= 0 ? touchX : slotX(currentIndex);
		paint.setStrokeWidth(lineWidth);
		paint.setColor(EMPTY_COLOR);
		canvas.drawLine(slotX(0), y, slotX(rangeCount - 1), y, paint);
		paint.setColor(FILLED_COLOR);
		canvas.drawLine(slotX(0), y, thumbX, y, paint);
		for (int i = 0; i < rangeCount; i++) {
			paint.setColor(slotX(i) <= thumbX ? FILLED_COLOR : EMPTY_COLOR);
			canvas.drawCircle(slotX(i), y, slotRadius, paint);
		}
		paint.setColor(FILLED_COLOR);
		canvas.drawCircle(thumbX, y, radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (rangeCount < 1) {
			return false;
		}
		// Clamping to the first and last slot keeps the thumb on the track.
		float x = Math.max(slotX(0), Math.min(event.getX(), slotX(rangeCount - 1)));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 拖动时不让外层的 ScrollView 抢走事件
			getParent().requestDisallowInterceptTouchEvent(true);
			touchX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing touchX sends the thumb back to the snapped slot on the next draw.
			touchX = -1;
			int index = nearestIndex(x);
			if (index != currentIndex) {
				currentIndex = index;
				if (listener != null) {
					listener.onSlide(index);
				}
			}
			break;
		}
		invalidate();
		return true;
	}
}
