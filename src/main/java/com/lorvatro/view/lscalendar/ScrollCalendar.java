/*
 * A plain ViewPager subclass; the one-argument constructor passes a null attribute set to the
 * two-argument one.
 */
package com.lorvatro.view.lscalendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ScrollCalendar extends ViewPager {

	public ScrollCalendar(Context context) {
		this(context, null);
	}

	public ScrollCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
