/*
 * Reports the scroll position on every scroll change, and once more when the finger lifts or the
 * gesture is cancelled. isUpMove is shared by both paths, so the lift report carries the direction
 * of the last vertical move.
 */
package com.lorvatro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 报告滚动位置的ScrollView
 */
public class MyScrollView extends ScrollView {

	public interface OnScrollListener {
		/**
		 * @param scrollY    当前滚动位置
		 * @param isActionUp 是否为手指抬起时的报告
		 * @param isUpMove   是否向上滑（内容上移，scrollY 增大）
		 */
		void onScroll(int scrollY, boolean isActionUp, boolean isUpMove);
	}

	private OnScrollListener onScrollListener;
	private boolean isUpMove;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// An unchanged t, as in a horizontal-only change, keeps the last direction.
		if (t != oldt)
			isUpMove = t > oldt;
		if (onScrollListener != null)
			onScrollListener.onScroll(t, false, isUpMove);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The parent handles the event first, so getScrollY() already reflects it. A fling after
		// the lift keeps reporting through onScrollChanged with isActionUp false.
		boolean result = super.onTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& onScrollListener != null) {
			onScrollListener.onScroll(getScrollY(), true, isUpMove);
		}
		return result;
	}
}
