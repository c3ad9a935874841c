/*
 * Ruler-style horizontal picker. An integer step count, mValue, sits under a fixed centre line
 * while tick marks are drawn outward from it. Dragging accumulates a pixel offset in mMove that is
 * turned into whole steps, release rounds and clamps to the nearest step, and a fling is fed
 * through computeScroll into the same conversion. The listener receives the step divided back by
 * the mode (halves, units or tenths) on each change, and onAnimChangeEnd once motion settles.
 * Until initViewParam sets the range and mode, the defaults are 50 steps within 0..500 in tenths
 * mode.
 */
package com.lorvatro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.lorvatro.jn100.lemeng.R;

/********
 * 数值调节转盘
 */
@SuppressLint("ClickableViewAccessibility")
public class TuneWheel extends View {

	/****
	 * 1/2每隔2个阶梯显示一个数据
	 */
	public static final int ITEM_PER_LENGTH_2 = 2;

	/****
	 * 1每隔10个阶梯显示一个数据
	 */
	public static final int ITEM_PER_LENGTH_10 = 10;

	/****
	 * 刻度格式 1/2
	 */
	public static final int MOD_TYPE_HALF = 1;

	/****
	 * 刻度格式 1
	 */
	public static final int MOD_TYPE_ONE = 2;

	/****
	 * 刻度格式 1/10
	 */
	public static final int MOD_TYPE_TEN_PER = 3;

	/**
	 * Static, so it is shared by every instance. When true, ticks beyond the min and max are drawn
	 * as well.
	 */
	private static boolean isShowOutBounds = false;

	private static final int TEXT_SIZE = 18;

	/**
	 * Tick spacing in density-independent units, multiplied by mDensity when drawing; half mode
	 * spaces its steps four times wider.
	 */
	private static final int ITEM_HALF_DIVIDER = 40;
	private static final int ITEM_ONE_DIVIDER = 10;

	/**
	 * Tick heights, each drawn to half of the value times density.
	 */
	private static final int ITEM_MAX_HEIGHT = 50;
	private static final int ITEM_MID_HEIGHT = 40;
	private static final int ITEM_MIN_HEIGHT = 30;

	public static int POINTER_RED = 0xFF000000;
	public static int POINTER_SHADOW = 0x66999999;

	// 当前数值
	private int mValue = 50;
	/**
	 * The bounds are in steps, the same unit as mValue, not in displayed values.
	 */
	private int mMinValue = 0;
	private int mMaxValue = 500;

	private int precisionMode = MOD_TYPE_TEN_PER;

	/**
	 * Every mItemLength-th step gets a tall, labelled tick.
	 */
	private int mItemLength = ITEM_PER_LENGTH_10;
	private int mLineDivider = ITEM_ONE_DIVIDER;

	/**
	 * Pixel offset not yet converted into steps. It grows as the finger moves left, which raises
	 * the value.
	 */
	private int mMove;
	private int mWidth;
	private int mHeight;
	private int mLastX;

	private VelocityTracker mVelocityTracker;

	/**
	 * Field initializers run after super(context, attrs), so getContext is already available here.
	 */
	private Scroller mScroller = new Scroller(getContext());

	private float mDensity = getContext().getResources().getDisplayMetrics().density;

	private OnValueChangeListener mListener;

	private int mMinVelocity = ViewConfiguration.get(getContext())
			.getScaledMinimumFlingVelocity();

	public TuneWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundDrawable(createBackground());
	}

	private GradientDrawable createBackground() {
		float strokeW = 1.0f * mDensity;
		float corners = 6.0f * mDensity;

		int strokeColor = Color.parseColor("#d2d2d2");
		// Padding equal to the stroke keeps ticks off the frame on the left, top and right; the
		// bottom padding is 0.
		setPadding((int) strokeW, (int) strokeW, (int) strokeW, 0);

		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffEDEDED,
						0xFFffffff });
		gd.setCornerRadius(corners);// 圆角
		gd.setStroke((int) strokeW, strokeColor);// 外框宽和颜色
		return gd;
	}

	/***
	 * 
	 * @param defValue
	 *            设置默认值
	 * @param minValue
	 *            设置最小 值
	 * @param maxValue
	 *            设置最大取值
	 * @param model
	 */
	public void initViewParam(int defValue, int minValue, int maxValue,
			int model) {
		// For example, (5, 0, 20, MOD_TYPE_HALF) stores mValue 10 within 0..40 steps and reports
		// 5.0. An unknown model changes nothing but still resets the offset and notifies.
		switch (model) {
		case MOD_TYPE_HALF:
			precisionMode = MOD_TYPE_HALF;
			mItemLength = ITEM_PER_LENGTH_2;
			mLineDivider = ITEM_HALF_DIVIDER;
			mValue = defValue * 2;
			mMaxValue = maxValue * 2;
			mMinValue = minValue * 2;
			break;
		case MOD_TYPE_ONE:
			precisionMode = MOD_TYPE_ONE;
			mItemLength = ITEM_PER_LENGTH_10;
			mLineDivider = ITEM_ONE_DIVIDER;
			mValue = defValue;
			mMaxValue = maxValue;
			mMinValue = minValue;
			break;
		case MOD_TYPE_TEN_PER:
			precisionMode = MOD_TYPE_TEN_PER;
			mItemLength = ITEM_PER_LENGTH_10;
			mLineDivider = ITEM_ONE_DIVIDER;
			mValue = defValue * 10;
			mMaxValue = maxValue * 10;
			mMinValue = minValue * 10;
			break;
		default:
			break;
		}

		invalidate();
		mLastX = 0;
		mMove = 0;
		notifyValueChange();

	}

	/***
	 * 设置默认值 范围内有效
	 * 
	 * @param defValue
	 */
	public void setDefaultValue(int defValue) {
		// The value is converted to steps before the range check. In tenths mode with max 500
		// steps, 60 becomes 600 and is ignored without notifying.
		int steps = precisionMode == MOD_TYPE_HALF ? defValue * 2
				: precisionMode == MOD_TYPE_TEN_PER ? defValue * 10 : defValue;
		if (mMaxValue >= steps && steps >= mMinValue) {

			switch (precisionMode) {
			case MOD_TYPE_HALF:
				mValue = defValue * 2;
				break;
			case MOD_TYPE_ONE:
				mValue = defValue;
				break;
			case MOD_TYPE_TEN_PER:
				mValue = defValue * 10;
				break;
			default:
				break;
			}
			invalidate();
			mLastX = 0;
			mMove = 0;
			notifyValueChange();
		}

	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Returns the raw step count, not the scaled value, so 7.5 in tenths mode returns 75.
	 */
	public float getValue() {
		return mValue;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Drawing relies on these cached sizes.
		mWidth = getWidth();
		mHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawScaleLine(canvas);

		drawMiddleLine(canvas);
	}

	private void drawWheel(Canvas canvas) {
		Drawable bg = getResources().getDrawable(R.drawable.bg_tune_wheel);
		bg.setBounds(0, 0, getWidth(), getHeight());
		bg.draw(canvas);
	}

	/**
	 * 绘制刻度
	 * 
	 * @param canvas
	 */
	private void drawScaleLine(Canvas canvas) {
		canvas.save();
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(2);
		linePaint.setColor(getResources().getColor(com.ixrelix.core.R.color.gray));

		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(TEXT_SIZE * mDensity);
		textPaint.setColor(0xff686868);

		int maxLength = mWidth;
		float textWidth = Layout.getDesiredWidth(("0"), textPaint);

		int count = 0;
		int drawCount = 0;
		// Each pass draws one tick on each side at count steps from the centre, and drawCount
		// advances by two spacings. With width 300 and spacing 20px the loop runs 31 passes; ticks
		// outside the view are filtered by the x tests.
		while (drawCount <= maxLength * 4) {
			int valueLength = String.valueOf(mValue + count).length();
			// Example: width 300, mMove 8, density 2, count 3 gives 150-8+60=202.
			float startX = mWidth / 2 - mMove + mLineDivider * count * mDensity;

			if (startX + getPaddingRight() < mWidth
					&& (mValue + count <= mMaxValue || mValue + count > mMaxValue
							&& isShowOutBounds)) {

				// In tenths mode, step 50 gets a tall tick labelled "5".
				if (((mValue + count) % mItemLength == 0)) {
				
					linePaint.setColor(0xff686868);
					canvas.drawLine(startX, getPaddingTop(), startX, mDensity
							* ITEM_MAX_HEIGHT / 2, linePaint);

					switch (precisionMode) {
					case MOD_TYPE_HALF:
						// Only even steps pass the check in half mode, so labels show whole
						// numbers.
						canvas.drawText(String.valueOf((mValue + count) / 2),
								countLeftStart(mValue + count, startX,
										textWidth), getHeight() - textWidth,
								textPaint);
						break;
					case MOD_TYPE_ONE:
						canvas.drawText(String.valueOf((mValue + count)),
								startX - valueLength * textWidth / 2, getHeight()
										- textWidth, textPaint);
						break;
					case MOD_TYPE_TEN_PER:
						canvas.drawText(String.valueOf((mValue + count) / 10),
								startX - valueLength * textWidth / 2, getHeight()
										- textWidth, textPaint);
						break;

					default:
						break;
					}

				} else {

					linePaint.setColor(getResources().getColor(com.ixrelix.core.R.color.gray));

					// In the 10-step modes every fifth step gets a mid-height tick, halfway
					// between labels.
					if (mItemLength == ITEM_PER_LENGTH_10 && (mValue + count) % 5 == 0) {
						canvas.drawLine(startX, getPaddingTop(), startX,
								mDensity * ITEM_MID_HEIGHT / 2, linePaint);
					} else {
						canvas.drawLine(startX, getPaddingTop(), startX,
								mDensity * ITEM_MIN_HEIGHT / 2, linePaint);
					}
				}

			}

			// The mirror pass draws toward the left, bounded by the left padding and the minimum.
			startX = mWidth / 2 - mMove - mLineDivider * count * mDensity;

			if (startX > getPaddingLeft()
					&& (mValue - count >= mMinValue || mValue - count < mMinValue
							&& isShowOutBounds)) {

				if (((mValue - count) % mItemLength == 0)) {

					linePaint.setColor(0xff686868);
					canvas.drawLine(startX, getPaddingTop(), startX, mDensity
							* ITEM_MAX_HEIGHT / 2, linePaint);

					switch (precisionMode) {
					case MOD_TYPE_HALF:
						canvas.drawText(String.valueOf((mValue - count) / 2),
								countLeftStart(mValue - count, startX,
										textWidth), getHeight() - textWidth,
								textPaint);
						break;
					case MOD_TYPE_ONE:
						canvas.drawText(String.valueOf((mValue - count)),
								startX - valueLength * textWidth / 2, getHeight()
										- textWidth, textPaint);
						break;
					case MOD_TYPE_TEN_PER:
						canvas.drawText(String.valueOf((mValue - count) / 10),
								startX - valueLength * textWidth / 2, getHeight()
										- textWidth, textPaint);
						break;

					default:
						break;
					}

				} else {
					linePaint.setColor(getResources().getColor(com.ixrelix.core.R.color.gray));
					if (mItemLength == ITEM_PER_LENGTH_10 && (mValue - count) % 5 == 0) {
						canvas.drawLine(startX, getPaddingTop(), startX,
								mDensity * ITEM_MID_HEIGHT / 2, linePaint);
					} else {
						canvas.drawLine(startX, getPaddingTop(), startX,
								mDensity * ITEM_MIN_HEIGHT / 2, linePaint);
					}
				}
			}
			drawCount += mLineDivider * 2 * mDensity;
			count++;
		}
		canvas.restore();
	}

	/**
	 * Shifts a half-mode label left by its assumed digit count: steps under 20 give one-digit
	 * labels shifted by half a digit; otherwise the shift is a full digit width. For example, step
	 * 30 is labelled 15 and shifted by one textWidth.
	 */
	private float countLeftStart(float num, float point, float textWidth) {
		float result;
		if (num < 20) {
			result = point - textWidth * 1 / 2;
		} else {
			result = point - textWidth * 2 / 2;
		}
		return result;
	}

	/**
	 * 绘制中心线
	 * 
	 * @param canvas
	 */
	private void drawMiddleLine(Canvas canvas) {
		int strokeWidth = 2;
		canvas.save();
		Paint middlePaint = new Paint();
		middlePaint.setStrokeWidth(strokeWidth);
		middlePaint.setColor(0xff333333);
		// The centre line runs from the top to half the height.
		canvas.drawLine(mWidth / 2, 0, mWidth / 2, mHeight / 2, middlePaint);
		canvas.restore();
	}

	/**
	 * 数值改变，界面滚动
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Up and cancel return false; every other action returns true, which keeps the move events
		// coming after a down.
		boolean eventConsumed = false;
		int action = event.getAction();
		int currentX = (int) event.getX();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastX = currentX;
			mMove = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left makes currentX smaller, so mMove and the value grow.
			mMove += mLastX - currentX;
			changeMoveAndValue();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Starts any fling, then snaps to the nearest step. That resets mLastX and mMove to 0,
			// which matches the fling starting at x 0; a fling reports its end when it settles.
			countVelocityTracker(event);
			countMoveEnd();
			return eventConsumed;
		default:
			break;
		}
		mLastX = currentX;
		return true;
	}

	private void countVelocityTracker(MotionEvent event) {
		// Velocity is measured in pixels per second. A fling starts from x 0 with no range limit,
		// and computeScroll turns its x changes into offset.
		mVelocityTracker.computeCurrentVelocity(1000);
		float xVelocity = mVelocityTracker.getXVelocity();
		if (Math.abs(xVelocity) > mMinVelocity) {
			mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
					Integer.MAX_VALUE, 0, 0);
		}
	}

	private void changeMoveAndValue() {
		// The division truncates toward zero: mMove 45 with 20px spacing gives 2 steps and leaves
		// 5; -45 gives -2 and leaves -5.
		int steps = (int) (mMove / (mLineDivider * mDensity));
		if (Math.abs(steps) > 0) {
			mValue += steps;
			mMove -= mLineDivider * steps * mDensity;
			boolean flingEnds = false; // a fling stopped here settles here
			// Reaching either end snaps to that bound, drops the leftover offset and stops any
			// running fling.
			if (mValue <= mMinValue || mValue > mMaxValue) {
				mValue = (mValue <= mMinValue ? mMinValue : mMaxValue);
				mMove = 0;
				flingEnds = !mScroller.isFinished();
				mScroller.forceFinished(true);
			}
			notifyValueChange();
			if (flingEnds)
				notifyValueChangeEnd();
		}
		postInvalidate();
	}

	private void countMoveEnd() {
		// The leftover offset is rounded: 12px of a 20px step is 0.6, which adds one step.
		int roundMove = Math.round(mMove / (mLineDivider * mDensity));
		mValue = mValue + roundMove;
		mValue = mValue <= mMinValue ? mMinValue : mValue;
		mValue = mValue > mMaxValue ? mMaxValue : mValue;
		mLastX = 0;
		mMove = 0;
		notifyValueChange();
		// A running fling instead reports its end later, from computeScroll.
		if (mScroller.isFinished())
			notifyValueChangeEnd();
		postInvalidate();
	}

	private void notifyValueChange() {
		if (mListener != null) {
			// precisionMode only ever holds one of the three modes, so each call reports exactly
			// once.
			if (precisionMode == MOD_TYPE_ONE) {
				mListener.onValueChange(mValue);
			}
			if (precisionMode == MOD_TYPE_HALF) {
				mListener.onValueChange(mValue / 2f);
			}
			if (precisionMode == MOD_TYPE_TEN_PER) {
				mListener.onValueChange(mValue / 10f);
			}
		}
	}

	private void notifyValueChangeEnd() {
		if (mListener != null) {
			if (precisionMode == MOD_TYPE_ONE) {
				mListener.onAnimChangeEnd(mValue);
			}
			if (precisionMode == MOD_TYPE_HALF) {
				mListener.onAnimChangeEnd(mValue / 2f);
			}
			if (precisionMode == MOD_TYPE_TEN_PER) {
				mListener.onAnimChangeEnd(mValue / 10f);
			}
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// computeScrollOffset stays true while the fling runs. Each step's postInvalidate leads to
		// another draw, which calls this method again.
		if (mScroller.computeScrollOffset()) {
			// At the fling's final x the wheel snaps and settles; otherwise the scroller's
			// movement is applied like a drag.
			if (mScroller.getCurrX() == mScroller.getFinalX()) {
				countMoveEnd();
			} else {
				int currentX = mScroller.getCurrX();
				mMove += (mLastX - currentX);
				changeMoveAndValue();
				mLastX = currentX;
			}
		}
	}

	/**
	 * 数值改变事件
	 */
	public static interface OnValueChangeListener {
		/**
		 * 数值改变
		 * 
		 * @param value
		 */
		public void onValueChange(float value);

		/***
		 * 数值停止改变 用于业务处理
		 * 
		 * @param value
		 */
		public void onAnimChangeEnd(float value);
	}
}
