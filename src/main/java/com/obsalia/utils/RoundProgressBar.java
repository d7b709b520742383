/*
 * Draws a ring whose arc covers progress out of max, clockwise from the top, with a text label
 * centred inside. Each setter stores its value and requests a redraw, and onDraw reads every field
 * afresh.
 */
package com.obsalia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上按 progress/max 画出进度弧，中间显示 setText 给的数值（以千分之一计，MainDefaultTabFragment 传入油量×1000；负数表示游客，显示"--"）。
 * setProgress 可在子线程调用。
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor = Color.parseColor("#DDDDDD");
	private int cricleProgressColor = Color.parseColor("#F5A623");
	private int textColor = Color.parseColor("#333333");
	private float roundWidth;
	private int max = 100;
	private int progress;
	private String text = "";

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		roundWidth = 8 * getResources().getDisplayMetrics().density;
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		// Clamps against the max in force now, so call setMax before setProgress.
		this.progress = Math.min(progress, max);
		postInvalidate();
	}

	public void setText(Double value) {
		// Example: 52340.0 is shown as "52.34".
		text = value < 0 ? "--" : String.format("%.2f", value / 1000);
		postInvalidate();
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
		postInvalidate();
	}

	public void setCricleProgressColor(int color) {
		this.cricleProgressColor = color;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Shrinking by half the stroke keeps the ring inside the view; a 200-pixel square with an
		// 8-pixel stroke gives radius 96.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(cricleProgressColor);
		// Skipped when max is zero to avoid dividing by it; progress 25 of 100 sweeps 90 degrees.
		if (max > 0) {
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(radius / 2.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Ascent is negative, so subtracting half of (descent + ascent) centres the glyphs
		// vertically on cy.
		canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
