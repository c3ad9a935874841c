/*
 * Fills a month grid of LsCalendarRow children from a 49-entry list: seven weekday names, then the
 * days of the month padded with greyed days of the previous and next month. initListData builds
 * that list from a year and month, looking up each day's record in recordMap. drawData then copies
 * it into the cells that initRows collected during onLayout. A fast horizontal fling, or a call to
 * nextMonth or lastMonth, moves lsCalendar by one month and rebuilds the grid. Tapping a day
 * inserts an LsCalendarContent view under its row and animates its height while the tapped column
 * widens; isAnimating, isOpen, selectedCell and waitCell keep these clicks in order.
 */
package com.lorvatro.view.lscalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.lorvatro.jn100.lemeng.R;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.StringUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LsCalendarViewOld extends LinearLayout implements
		View.OnClickListener, LsCalendarContent.OnCellContentClickListener {
	private Context mContext;
	/**
	 * 页面所有LsCalendarRow对象集合
	 */
	private List<LsCalendarRow> listRows = new ArrayList<LsCalendarRow>();

	/**
	 * Flat model of the grid: indices 0 to 6 are weekday names, and the cell in row r, column c
	 * reads index r * 7 + c, which onClick relies on.
	 */
	private List<LsCalendarData> listData = new ArrayList<LsCalendarData>();
	/**
	 * 日历单元格被点击时做出的动画回调接口
	 */
	private OnCellClickListener cellOnClick;

	/**
	 * Maps a date string built by StringUtil.getCalendar2Day to that day's record. initListData
	 * casts each value to LsRecordData, so any other value type fails there.
	 */
	private Map<String, Object> recordMap = new HashMap<String, Object>();

	public class LsCalendarData {
		/**
		 * 当前日期
		 */
		public String date;
		/**
		 * 日历上该天是否有数据记录。
		 */
		public boolean hasRecord;
		/**
		 * 日历上所记录的当天数据
		 */
		public Object record;
		/**
		 * 当前日历是否为本机时间
		 */
		public boolean isToday;
		/**
		 * 当前月份日历中桌面格子上相应格子中的日期是否不属于本月(灰色，以便于区分)
		 */
		public boolean isOutdate;
		/**
		 * A Calendar of its own for this day, never the working one that initListData keeps
		 * moving; it stays null for the seven weekday entries.
		 */
		public Calendar curCal;
	}

	public interface OnCellClickListener {
		public void onClick(View v, int rowId, int cellId,
				LsCalendarData cellData, Object record);

		public void endOnLastMonth();

		public void endOfNextMonth();
	}

	public static final int ROWID = R.id.ROWID;
	public static final int CELLID = R.id.CELLID;
	public static final int CELLDATA = R.id.CELLDATA;
	private int itemViewResource;
	private LayoutInflater inflater;
	/**
	 * The shown month at day 1, set by initListData. nextMonth, lastMonth and refreshCalendar read
	 * it, so initListData must have run before they are called.
	 */
	private Calendar lsCalendar;
	private LsCalendarCell selectedCell;
	private LsCalendarContent lsCalendarContent;
	/**
	 * A cell tapped while another cell was open; its click is replayed once the closing height
	 * animation ends.
	 */
	private View waitCell;
	/**
	 * Column of the open cell, so the same column is widened on opening and shrunk again on
	 * closing.
	 */
	private int onClickCellid = 0;
	/**
	 * Set on the first onDraw, so the grid is filled once after onLayout has collected the rows.
	 */
	private boolean isDraw = false;

	private LsCalendarContent.OnCellContentClickListener cellContentOnClick;
	private LsCalendarContentCell.ContentCellCellWhatOnclick mCellOnclickListener;

	public LsCalendarViewOld(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;

		// At this point no rows are collected yet, so drawData fills nothing; the call still sets
		// lsCalendar, and onDraw fills the cells later.
		initData();
		initListData(0, 0);
	}

	public LsCalendarViewOld(Context context) {
		this(context, null);
		this.mContext = context;
		initData();
	}

	public LsCalendarViewOld(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.mContext = context;
		initData();
	}

	private GestureDetector detector;
	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			LogUtils.v("LsCalendarView", "滑动切换月份，速度：" + velocityX);
			// Only flings faster than 2600 px/s count: a leftward fling (negative velocity) shows
			// the next month and a rightward one the previous month.
			if (velocityX < -2600) {
				nextMonth();
				if (selectedCell != null) {
					selectedCell.setSelected(false);
				}
			} else if (velocityX > 2600) {
				lastMonth();
				if (selectedCell != null) {
					selectedCell.setSelected(false);
				}
			}

			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	private void initData() {
		detector = new GestureDetector(mGestureListener);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Rows are collected again only when the bounds change; the content view is inflated once
		// and reused for every opened cell.
		if (changed) {
			initRows();
			inflater = LayoutInflater.from(mContext);
			itemViewResource = R.layout.ls_calendar_content;
			if (lsCalendarContent == null) {
				lsCalendarContent = (LsCalendarContent) inflater.inflate(
						itemViewResource, null);
				lsCalendarContent.setCellContentOnClick(this);
				lsCalendarContent
						.setmCellOnclickListener(mCellOnclickListener);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isDraw) {
			isDraw = true;
			initListData(0, 0);
		}
	}

	/**
	 * Row numbers count only LsCalendarRow children, so other children in between don't shift
	 * them; each cell stores its row number under ROWID.
	 */
	private void initRows() {
		listRows.clear();
		int rowNo = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof LsCalendarRow) {
				LsCalendarRow row = (LsCalendarRow) getChildAt(i);
				List<LsCalendarCell> listCells = row.getListCells();
				for (LsCalendarCell cell : listCells) {
					cell.setTag(ROWID, rowNo);
					// Cells of the child at index 0 get no click listener.
					if (i > 0)
						cell.setOnClickListener(this);
				}
				row.setTag(rowNo++);
				listRows.add(row);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every event is also fed to the gesture detector to catch flings, but the normal
		// interception result is returned, so cells still receive their taps.
		detector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onClick(View v, int what) {
		if (cellContentOnClick != null) {
			cellContentOnClick.onClick(v, what);
		}
	}

	// Move animator
	private boolean isAnimating = false;
	// Show Hide Record
	public boolean isOpen;
	private boolean enableRestart = true;

	@Override
	public void onClick(View v) {
		if (isAnimating)
			return;

		// Tapping the open cell closes it. Tapping another cell while one is open closes first and
		// parks this cell in waitCell. Any other tap opens the cell.
		if (v.equals(selectedCell) && isOpen) {
			hideRecord();
			v.setSelected(false);
		} else if (selectedCell != null && !v.equals(selectedCell) && isOpen
				&& enableRestart) {
			hideRecord();
			waitCell = v;
		} else {
			// ROWID comes from initRows and CELLID from the row's cells; with the weekday row as
			// row 0, row 1 column 2 reads listData index 9.
			int rowid = (Integer) v.getTag(ROWID);
			int cellid = (Integer) v.getTag(CELLID);
			LsCalendarData lsCalendarData = listData.get(rowid * 7 + cellid);
			Object data = v.getTag(CELLDATA);
			lsCalendarContent.onClickCellid = cellid;
			lsCalendarContent.data = data;
			// Restores the previous column and removes the old content view before showContent
			// adds it under the new row; addView throws if the view still has a parent.
			toNormal();
			onClickCellid = cellid;
			if (selectedCell != null) {
				selectedCell.rebackColor();
			}
			v.setSelected(true);
			v.setBackgroundColor(getResources().getColor(R.color.cell_bg_selected));
			selectedCell = (LsCalendarCell) v;

			// The content view is inserted GONE, and showRecord's height animation makes it
			// visible.
			showContent(rowid, cellid);
			showRecord(data);

			if (cellOnClick != null) {
				cellOnClick.onClick(v, rowid, cellid, lsCalendarData, data);
			}
		}
	}

	/**
	 * Index 7 is the top-left day of the grid, a day of the previous month unless the 1st falls on
	 * a Sunday.
	 */
	public Calendar getFirstDate() {
		return listData.get(7).curCal;
	}

	/**
	 * The last of the 49 entries, always a day of the next month.
	 */
	public Calendar getLastDate() {
		return listData.get(listData.size() - 1).curCal;
	}

	/**
	 * Undoes the widening of the selected cell's column in every row, then removes the non-row
	 * children, which is where the content view sits.
	 */
	public void toNormal() {
		if (selectedCell != null) {
			int cellid = (Integer) selectedCell.getTag(CELLID);
			for (int i = 0; i < listRows.size(); i++) {
				List<LsCalendarCell> listCells = listRows.get(i).getListCells();
				listCells.get(cellid).toNormal();
				listCells.get(cellid).setSelected(false);
			}

			for (int i = 0; i < getChildCount(); i++) {
				if (!(getChildAt(i) instanceof LsCalendarRow)) {
					removeViewAt(i);
				}
			}
		}
	}

	public void toBig(int cellid) {
		for (int i = 0; i < listRows.size(); i++) {
			List<LsCalendarCell> listCells = listRows.get(i).getListCells();
			listCells.get(cellid).toBig();
		}
	}

	/**
	 * scale weights the whole column of cellid in every row. It runs from 1 to animatorWidth.
	 */
	public void toBig(int cellid, float scale) {
		for (int i = 0; i < listRows.size(); i++) {
			List<LsCalendarCell> listCells = listRows.get(i).getListCells();
			listCells.get(cellid).toBig(scale);
		}
	}

	public void showContent(int rowid, int cellid) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof LsCalendarRow) {
				LsCalendarRow row = (LsCalendarRow) getChildAt(i);
				int rowNo = Integer.parseInt(row.getTag().toString());
				if (rowNo == rowid) {
					// Row tags hold the row numbers set in initRows. The content view is added
					// directly below the matching row and stays GONE until changeContentHeight
					// shows it.
					lsCalendarContent.setBigType(cellid);
					lsCalendarContent.setVisibility(View.GONE);
					addView(lsCalendarContent, i + 1);
					return;
				}
			}
		}
	}

	public OnCellClickListener getCellOnClick() {
		return cellOnClick;
	}

	public void setCellOnClick(OnCellClickListener cellOnClick) {
		this.cellOnClick = cellOnClick;
	}

	/**
	 * The weight the widened column reaches at the end of opening, and the length in milliseconds
	 * of both animators.
	 */
	public static final float animatorWidth = 4.5f;
	public static final int animatorDuration = 500;

	/**
	 * year and month are 1-based, and 0 for either means the current one. Example: a 31-day month
	 * whose 1st is a Wednesday has DAY_OF_WEEK 4, so 3 leading days, then 31 days, then 8 days of
	 * the next month (7 + 3 + 31 + 8 = 49).
	 */
	public void initListData(int year, int month) {

		listData.clear();

		for (int i = 0; i < 7; i++) {
			LsCalendarData lcd = new LsCalendarData();
			switch (i) {
			case 0:
				lcd.date = getResources()
						.getText(com.ixrelix.core.R.string.week_sunday)
						.toString();
				break;
			case 1:
				lcd.date = getResources()
						.getText(com.ixrelix.core.R.string.week_monday)
						.toString();
				break;
			case 2:
				lcd.date = getResources()
						.getText(com.ixrelix.core.R.string.week_tuesday)
						.toString();
				break;
			case 3:
				lcd.date = getResources()
						.getText(com.ixrelix.core.R.string.week_wednesday)
						.toString();
				break;
			case 4:
				lcd.date = getResources()
						.getText(com.ixrelix.core.R.string.week_thursday)
						.toString();
				break;
			case 5:
				lcd.date = getResources()
						.getText(com.ixrelix.core.R.string.week_friday)
						.toString();
				break;
			case 6:
				lcd.date = getResources()
						.getText(com.ixrelix.core.R.string.week_saturday)
						.toString();
				break;

			default:
				break;
			}
			lcd.isOutdate = false;
			listData.add(lcd);
		}

		Calendar cal = Calendar.getInstance();
		if (year == 0)
			year = cal.get(Calendar.YEAR);
		if (month == 0)
			month = cal.get(Calendar.MONTH) + 1;

		// Converted to the 0-based month that Calendar uses.
		month--;
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, 1);

		// 上个月末尾的日期
		int monthFirstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// Each pass resets to the 1st and steps back, so i = 1 goes back monthFirstDayOfWeek days
		// and the last pass goes back one; the leading days thus fill the columns before the 1st
		// in date order, with Sunday as column 0.
		for (int i = 1; i <= monthFirstDayOfWeek; i++) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH,
					-(monthFirstDayOfWeek - i + 1) * 1);
			LsCalendarData lcd = new LsCalendarData();
			lcd.date = cal.get(Calendar.DAY_OF_MONTH) + "";
			lcd.isOutdate = true;
			String dateStr = StringUtil.getCalendar2Day(cal);
			LsRecordData recordData = (LsRecordData) getRecord(dateStr);
			if (recordData != null) {
				lcd.hasRecord = recordData.hasData;
				lcd.record = recordData;
			} else {
				lcd.hasRecord = false;
			}
			Calendar dayCal = Calendar.getInstance();
			// Copied so the entry keeps its own date while cal keeps moving.
			dayCal.setTimeInMillis(cal.getTimeInMillis());
			lcd.curCal = dayCal;
			lcd.isToday = false;
			listData.add(lcd);
		}

		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// cal itself becomes the shown month, so later changes to lsCalendar move this same
		// object.
		lsCalendar = cal;

		// 本月的日期
		for (int i = 0; i < cal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			Calendar dayCal = Calendar.getInstance();
			// Today's values are read before dayCal is moved to the grid day.
			int currentDay = dayCal.get(Calendar.DATE);
			int currentMonth = dayCal.get(Calendar.MONTH);
			int currentYear = dayCal.get(Calendar.YEAR);
			dayCal.set(year, month, (i + 1));
			LsCalendarData lcd = new LsCalendarData();
			lcd.date = (i + 1) + "";
			lcd.isOutdate = false;
			String dateStr = StringUtil.getCalendar2Day(dayCal);
			LsRecordData recordData = (LsRecordData) getRecord(dateStr);
			if (recordData != null) {
				lcd.hasRecord = recordData.hasData;
				lcd.record = recordData;
			} else {
				lcd.hasRecord = false;
			}
			// Marked as today only when day, month and year all match the device's current date.
			if (currentDay == (i + 1)
					&& (currentMonth == dayCal.get(Calendar.MONTH) && currentYear == dayCal
							.get(Calendar.YEAR))) {
				lcd.isToday = true;
			} else {
				lcd.isToday = false;
			}
			lcd.curCal = dayCal;
			listData.add(lcd);
		}

		// 下个月开头的日期，补满7行
		int j = 1;
		for (int i = listData.size(); i < 49; i++) {
			Calendar dayCal = Calendar.getInstance();
			// month + 1 may be 12, which the lenient Calendar turns into January of the next year.
			dayCal.set(year, month + 1, j);
			LsCalendarData lcd = new LsCalendarData();
			lcd.date = j + "";
			lcd.isOutdate = true;
			String dateStr = StringUtil.getCalendar2Day(dayCal);
			LsRecordData recordData = (LsRecordData) getRecord(dateStr);
			if (recordData != null) {
				lcd.hasRecord = recordData.hasData;
				lcd.record = recordData;
			} else {
				lcd.hasRecord = false;
			}
			lcd.curCal = dayCal;
			lcd.isToday = false;
			listData.add(lcd);
			j++;
		}

		drawData();
	}

	/**
	 * Cells of all rows are taken in row order and matched to listData by index; any cells beyond
	 * the 49 entries are left as they are.
	 */
	private void drawData() {
		List<LsCalendarCell> listCell = new ArrayList<LsCalendarCell>();
		for (LsCalendarRow row : listRows) {
			List<LsCalendarCell> listCellTmp = row.getListCells();
			listCell.addAll(listCellTmp);
		}

		int i = 0;
		for (LsCalendarCell cell : listCell) {
			if (i >= listData.size())
				break;
			if (listData.get(i).isOutdate) {
				cell.setmColor(getResources().getColor(R.color.cell_bg_outdate));
			} else {
				cell.setmColor(getResources().getColor(R.color.cell_bg));
			}
			cell.setHasRecord(listData.get(i).hasRecord);
			cell.setToday(listData.get(i).isToday);
			cell.setOutDate(listData.get(i).isOutdate);
			cell.setText(listData.get(i).date + "");
			// The first seven cells show weekday names, so their image is hidden.
			if (i < 7) {
				cell.getImg().setVisibility(View.GONE);
			}
			// The record travels on the cell as a tag, so onClick can pass it on without another
			// lookup.
			cell.setTag(LsCalendarViewOld.CELLDATA, listData.get(i).record);
			cell.postInvalidate();
			i++;
		}
	}

	/**
	 * Returns null for dates with no entry, which leaves hasRecord false.
	 */
	public Object getRecord(String dateStr) {
		if (recordMap.containsKey(dateStr)) {
			return recordMap.get(dateStr);
		} else {
			return null;
		}
	}

	/**
	 * Rebuilds the shown month from recordMap, for example after setRecordMap, and refreshes the
	 * content view if it exists.
	 */
	public void refreshCalendar() {
		initListData(lsCalendar.get(Calendar.YEAR),
				lsCalendar.get(Calendar.MONTH) + 1);

		if (lsCalendarContent != null) {
			lsCalendarContent.refreshView();
		}
	}

	/**
	 * Closes any open content, moves lsCalendar forward one month and rebuilds the grid. It
	 * returns the label year年month月 of the new month with a 1-based month; endOfNextMonth fires
	 * when the slide-in animation ends.
	 */
	public String nextMonth() {
		if (isOpen) {
			hideRecord();
			if (selectedCell != null) {
				selectedCell.rebackColor();
			}
		}

		lsCalendar.add(Calendar.MONTH, 1);
		initListData(lsCalendar.get(Calendar.YEAR),
				lsCalendar.get(Calendar.MONTH) + 1);
		String monthText = lsCalendar.get(Calendar.YEAR) + "年"
				+ (lsCalendar.get(Calendar.MONTH) + 1) + "月";

		Animation anim = AnimationUtils.loadAnimation(getContext(),
				R.anim.rightin);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (getCellOnClick() != null) {
					getCellOnClick().endOfNextMonth();
				}
			}
		});
		startAnimation(anim);

		return monthText;
	}

	/**
	 * Mirrors nextMonth one month back, using the leftin animation and calling endOnLastMonth at
	 * its end.
	 */
	public String lastMonth() {
		if (isOpen) {
			hideRecord();
			if (selectedCell != null) {
				selectedCell.rebackColor();
			}
		}
		lsCalendar.add(Calendar.MONTH, -1);
		initListData(lsCalendar.get(Calendar.YEAR),
				lsCalendar.get(Calendar.MONTH) + 1);
		String monthText = lsCalendar.get(Calendar.YEAR) + "年"
				+ (lsCalendar.get(Calendar.MONTH) + 1) + "月";

		Animation anim = AnimationUtils.loadAnimation(getContext(),
				R.anim.leftin);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (getCellOnClick() != null) {
					getCellOnClick().endOnLastMonth();
				}
			}
		});
		startAnimation(anim);

		return monthText;
	}

	public Calendar getCurrCalendar() {
		return lsCalendar;
	}

	/**
	 * Starts the opening animation, marks the state open and passes the cell's record to the
	 * content view.
	 */
	public void showRecord(Object data) {
		changeContentHeight(true);
		isOpen = true;
		lsCalendarContent.showRecord(onClickCellid, data);
	}

	public void hideRecord() {
		// Does nothing when already closed, so repeated calls can't start a second closing
		// animation.
		if (isOpen) {
			changeContentHeight(false);
			isOpen = false;
			lsCalendarContent.hideRecord(onClickCellid);
		}
	}

	/**
	 * @param isOpen
	 * @description:根据状态显示日历下方内容，并执行动画 如果isOpen=true：增加日历下方内容View的高度 else
	 *                                          降低日历下方内容View的高度
	 */
	private void changeContentHeight(boolean isOpen) {
		isAnimating = true;
		if (isOpen)
			lsCalendarContent.setVisibility(View.VISIBLE);
		final View v = lsCalendarContent;
		// Measured with no constraints, so the content's natural height becomes the animation's
		// end point.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(widthMeasureSpec, heightMeasureSpec);
		int height = v.getMeasuredHeight();
		final ViewGroup.LayoutParams lp = v.getLayoutParams();

		final int originalHeight = height;

		ValueAnimator animator;
		ValueAnimator animator2;
		if (isOpen) {
			animator = ValueAnimator.ofInt(0, originalHeight).setDuration(
					animatorDuration);
			animator2 = ValueAnimator.ofFloat(1f, animatorWidth).setDuration(
					animatorDuration);
		} else {
			animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(
					animatorDuration);
			animator2 = ValueAnimator.ofFloat(animatorWidth, 1f).setDuration(
					animatorDuration);
		}

		animator.start();
		animator2.start();

		// Set before the first animation frame, so content that has just been made visible doesn't
		// flash at full height.
		if (isOpen)
			lp.height = 0;
		v.setLayoutParams(lp);

		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Both animators clear isAnimating, and only this one replays a deferred click. The
				// replayed click then runs onClick's last branch because isOpen is now false.
				isAnimating = false;
				if (waitCell != null) {
					waitCell.performClick();
					waitCell = null;
				}
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				v.setLayoutParams(lp);
			}
		});

		// Ends together with the height animator, since both share animatorDuration.
		animator2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimating = false;
			}
		});
		animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float scale = (Float) animation.getAnimatedValue();
				toBig(onClickCellid, scale);
			}
		});
	}

	/**
	 * Returns the live map; entries added to it show only after refreshCalendar.
	 */
	public Map<String, Object> getRecordMap() {
		return recordMap;
	}

	public void setRecordMap(Map<String, Object> recordMap) {
		this.recordMap = recordMap;
	}

	public LsCalendarContent.OnCellContentClickListener getCellContentOnClick() {
		return cellContentOnClick;
	}

	public void setCellContentOnClick(
			LsCalendarContent.OnCellContentClickListener cellContentOnClick) {
		this.cellContentOnClick = cellContentOnClick;
	}

	public LsCalendarContentCell.ContentCellCellWhatOnclick getmCellOnclickListener() {
		return mCellOnclickListener;
	}

	/**
	 * Handed to the content view only when it is first inflated in onLayout, so it must be set
	 * before that.
	 */
	public void setmCellOnclickListener(
			LsCalendarContentCell.ContentCellCellWhatOnclick mCellOnclickListener) {
		this.mCellOnclickListener = mCellOnclickListener;
	}
}
