/*
 * A ViewPager whose paging can be switched off with setScrollable. When it is off, the pager never
 * intercepts touches and swallows the touch, drag, generic-motion and hover events that reach it.
 * Its pages stay usable but cannot be swiped.
 */
package com.lorvatro.view.lscalendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;

/**
 * 可以选择是否可滑动的ViewPager
 * 
 */
public class LsCalendarViewPage extends ViewPager {
	/**
	 * Starts as true, so the pager pages normally until setScrollable(false) is called.
	 */
	private boolean scrollable = true;

	public LsCalendarViewPage(Context context) {
		super(context);
		init();
	}

	public LsCalendarViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 开启滚动条渐隐效果
		setScrollbarFadingEnabled(true);
		// The pager is not counted as a scroll container when the window decides whether to resize
		// for the soft keyboard.
		setScrollContainer(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When scrolling is off, every handler returns true and consumes the event. Touches are
		// not intercepted, so the child pages still get them.
		if (!scrollable) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onDragEvent(DragEvent event) {
		if (!scrollable) {
			return true;
		}
		return super.onDragEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if (!scrollable) {
			return true;
		}
		return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		if (!scrollable) {
			return true;
		}
		return super.onHoverEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollable) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public boolean isScrollable() {
		return scrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
}
