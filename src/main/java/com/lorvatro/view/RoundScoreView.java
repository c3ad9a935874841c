/*
 * Draws a ring centred in the padded area: first a full circle in backColor, then an arc in
 * floatColor that starts at 12 o'clock and runs clockwise for value/max of 360 degrees. The stroke
 * width is either strokeScale times the radius or strokePx pixels. Each setter stores its value
 * and calls postInvalidate, which is callable off the UI thread.
 */
package com.lorvatro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/***
 * 环形进度：底色圆环上从12点顺时针画出 value/max 的弧
 */
public class RoundScoreView extends View {

	private float value;
	private float max = 100;

	private int backColor = Color.rgb(0xe5, 0xe5, 0xe5);
	private int floatColor = Color.GREEN;

	/**
	 * 环宽占半径的比例；strokePx大于0时改用固定像素
	 */
	private float strokeScale = 0.15f;
	private int strokePx;

	private Paint paint = new Paint();
	private RectF rectf = new RectF();

	public RoundScoreView(Context context) {
		super(context);
	}

	public RoundScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundScoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: 200x100 with no padding gives radius 50, a default stroke of 7.5 and an arc
		// radius r of 46.25. The stroke's outer edge then lies exactly on the radius.
		float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		if (radius <= 0)
			return;
		float stroke = strokePx > 0 ? strokePx : radius * strokeScale;
		// Capping the stroke at the radius keeps r from going negative.
		if (stroke > radius)
			stroke = radius;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float r = radius - stroke / 2;
		rectf.set(cx - r, cy - r, cx + r, cy + r);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(backColor);
		canvas.drawArc(rectf, 0, 360, false, paint);

		// A max of 0 or a non-positive value draws only the background.
		if (max > 0 && value > 0) {
			// Values above max draw a full ring. Value 30 of 100 sweeps 108 degrees.
			float sweep = 360 * Math.min(value / max, 1);
			paint.setColor(floatColor);
			canvas.drawArc(rectf, -90, sweep, false, paint);
		}
	}

	public void setScoreValue(float value, float max) {
		this.value = value;
		this.max = max;
		postInvalidate();
	}

	public void setFloatColor(int floatColor) {
		this.floatColor = floatColor;
		postInvalidate();
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
		postInvalidate();
	}

	public void setCircleStrokeScale(float strokeScale) {
		this.strokeScale = strokeScale;
		// Clearing strokePx here makes the scale apply again.
		this.strokePx = 0;
		postInvalidate();
	}

	public void setCircleStrokeScaleDpi(int px) {
		// Used unchanged as the stroke width in pixels; 0 or less falls back to strokeScale.
		this.strokePx = px;
		postInvalidate();
	}
}
