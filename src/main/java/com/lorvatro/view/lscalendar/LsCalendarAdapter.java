/*
 * Pages through months in a ViewPager that reports Integer.MAX_VALUE pages. Each instantiated page
 * inflates a new LsCalendarView that shows the month position - defaultPos months away from the
 * current one, with the shared cell click listener attached. The listener is read when a page is
 * instantiated, so it must be set before the pages it should reach are created. The three-slot
 * layouts array keeps the latest view for each position modulo 3 for getLayoutsByPosition.
 */
package com.lorvatro.view.lscalendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvatro.jn100.lemeng.R;

import java.util.Calendar;

public class LsCalendarAdapter extends PagerAdapter {

	private final int layoutCount = 3;
	private LsCalendarView[] layouts = new LsCalendarView[layoutCount];
	// 做够无限循环
	public final static int defaultPos = 10000;
	private LayoutInflater inflater;
	private Context mContext;

	// 这个控制第一个面板实际的日历位置
	private int curPos;

	private LsCalendarView.OnCellClickListener cellOnClick;
	
	public LsCalendarAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	private void initData(LsCalendarView lsCalendarView, int position) {
		// Position 10002 gives curPos 2, two months after today; Calendar months are zero-based,
		// hence the + 1.
		curPos = position - defaultPos;
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, curPos);
		lsCalendarView.setDefaultDate(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1);
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {

		ViewPager vp = (ViewPager) container;
		int index = position % layouts.length;
		LsCalendarView lsCalendarView = (LsCalendarView) inflater.inflate(
				R.layout.ls_calendar_view, null);
		// Overwrites the slot, so only the three most recently instantiated views stay reachable
		// through the array.
		layouts[position % layouts.length] = lsCalendarView;

		LinearLayout.LayoutParams layoutPanelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layouts[index].setLayoutParams(layoutPanelParams);
		lsCalendarView.setCellOnClick(cellOnClick);
		initData(lsCalendarView, position);

		System.out.println("at "+this.getClass().getName()+"position = " + position);

		vp.addView(layouts[index]);
		return layouts[index];
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		ViewPager pager = (ViewPager) container;
		pager.removeView((View) object);
	}

	/**
	 * Returns the newest view whose position has the same remainder mod 3, which can belong to a
	 * different position than the one asked for.
	 */
	public LsCalendarView getLayoutsByPosition(int position) {
		int index = position % layouts.length;
		return layouts[index];
	}

	public LsCalendarView.OnCellClickListener getCellOnClick() {
		return cellOnClick;
	}

	public void setCellOnClick(LsCalendarView.OnCellClickListener cellOnClick) {
		this.cellOnClick = cellOnClick;
	}
}
