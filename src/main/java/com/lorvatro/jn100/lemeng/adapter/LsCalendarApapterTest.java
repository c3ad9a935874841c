/*
 * Pages a ViewPager through months with no end: a page index minus defaultPos is a month offset
 * from the current month, and each page is built as a new CalendarView set to that month and given
 * the shared cell listener. Built views go into a three-slot array indexed by position modulo 3,
 * which getLayoutsByPosition reads back. curPos is rewritten by every page creation, and
 * curDataStr is only stored and returned here.
 */
package com.lorvatro.jn100.lemeng.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvatro.view.CalendarView;
import com.ixrelix.core.utils.LsViewUtil;
import com.ixrelix.core.utils.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class LsCalendarApapterTest extends PagerAdapter {

	/**
	 * Page index that shows the current month; index 10002 shows two months ahead and 9999 shows
	 * one month back.
	 */
	public static final int defaultPos = 10000;
	private final int layoutCount = 3;
	private CalendarView[] layouts = new CalendarView[layoutCount];

	private CalendarView.OnItemClickListener onItemClickListener;
	private int curPos;
	private String curDataStr = "";
	private Context mContext;
	private LayoutInflater inflater;

	public LsCalendarApapterTest(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * 加载数据
	 * 
	 * @param calendarView
	 * @param position
	 */
	private void initData(CalendarView calendarView, int position) {
		System.out.println("at " + this.getClass().getName() + " curPos = " + (position - defaultPos));
		// Holds the offset for whichever page was instantiated last, which need not be the page on
		// screen.
		curPos = (position - defaultPos);

		Calendar cal = Calendar.getInstance();
		// Calendar.add carries into the year, so an offset of -13 lands one year and one month
		// back.
		cal.add(Calendar.MONTH, curPos);
		Date date = new Date();
		date.setTime(cal.getTimeInMillis());
		String days = StringUtil.getCalendar2Day(cal);
		System.out.println("at " + this.getClass().getName() + " days = " + days);
		calendarView.setCalendarData(date);

	}

	@Override
	public int getCount() {
		// A near-unbounded count, so starting at defaultPos leaves room to swipe both ways.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// The container must be a ViewPager; any other View fails this cast.
		ViewPager vp = (ViewPager) container;
		// Positions three apart share a slot: 10000 % 3 and 10003 % 3 are both 1, so the later
		// page replaces the earlier entry.
		int slot = position % layouts.length;

		CalendarView lsCalendarView = new CalendarView(mContext);
		layouts[position % layouts.length] = lsCalendarView;

		int height = LsViewUtil.ScreenHeight * 2 / 5;
		LinearLayout.LayoutParams layoutPanelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		layouts[slot].setLayoutParams(layoutPanelParams);

		// The listener is copied when the page is built, so setCellOnClick must run before pages
		// are created to reach them.
		lsCalendarView.setOnItemClickListener(onItemClickListener);
		initData(lsCalendarView, position);

		System.out.println("at " + this.getClass().getName() + "position = " + position);
		vp.addView(layouts[slot]);
		return layouts[slot];
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		ViewPager pager = (ViewPager) container;
		// The removed view stays in the layouts array until a later page overwrites its slot.
		pager.removeView((View) object);
	}

	public CalendarView getLayoutsByPosition(int position) {
		int slot = position % layouts.length;
		return layouts[slot];
	}

	public CalendarView.OnItemClickListener getCellOnClick() {
		return onItemClickListener;
	}

	public void setCellOnClick(CalendarView.OnItemClickListener cellOnClick) {
		this.onItemClickListener = cellOnClick;
	}

	public String getCurDataStr() {
		return curDataStr;
	}

	public void setCurDataStr(String curDataStr) {
		this.curDataStr = curDataStr;
	}

}
