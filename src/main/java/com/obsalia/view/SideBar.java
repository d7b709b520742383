/*
 * Draws the letters array as a vertical column and turns a touch's Y into an index into it.
 * onTouchEvent keeps the chosen index in choose and tells the listener and the optional TextView
 * only when that index changes. On release it clears the highlight and hides the TextView, and
 * onDraw repaints from choose.
 */
package com.obsalia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧 A-Z 字母索引条。按住或滑动时回调当前字母，并在 setTextView 给的 TextView 中显示它。
 */
public class SideBar extends View {
	/**
	 * Drawing and hit testing both divide the height by this array's length, so rows and touches
	 * stay aligned.
	 */
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// 当前按住的字母，-1 表示没有
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Text is 80% of a row, capped at 14 sp. A 540-pixel bar gives 20-pixel rows and 16-pixel
		// text when 14 sp is larger.
		float singleHeight = (float) getHeight() / letters.length;
		float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
		paint.setAntiAlias(true);
		paint.setTextSize(Math.min(singleHeight * 0.8f, maxSize));
		for (int i = 0; i < letters.length; i++) {
			// 选中的字母用蓝色粗体，其余灰色
			paint.setColor(i == choose ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0x66, 0x66, 0x66));
			paint.setFakeBoldText(i == choose);
			float x = width / 2 - paint.measureText(letters[i]) / 2;
			float y = singleHeight * i + singleHeight / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: y 250 on a 540-pixel bar gives 250 / 540 × 27 = 12, which is "M".
		int c = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release or cancel always clears the highlight and hides the TextView, even when no
			// letter was picked.
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// DOWN and MOVE both land here; indices outside the bar are ignored.
			setBackgroundColor(0x33000000);
			if (choose != c && c >= 0 && c < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Consuming every event keeps the whole gesture, so the release always reaches this view.
		return true;
	}
}
