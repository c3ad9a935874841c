/*
 * Draws one month as a grid of 6 rows by 7 columns with Sunday in column 0, and turns a tap on a
 * day cell into a selection. currCal always holds the 1st of the shown month. onDraw and
 * onTouchEvent both place a day at cell getFirstColumn() + day - 1, so drawing and hit-testing
 * agree. A tap redraws with the new day circled and passes a copy of selectCal to the listener.
 */
package com.lorvatro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lorvatro.view.lscalendar.LsRecordData;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 月历：6行7列（周日在前）画出一个月的日期，点某天选中它并回调 OnItemClick，
 * 有记录的日期下方画一个点
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		void OnItemClick(Calendar selectedCal);
	}

	private static final int ROWS = 6;
	private static final int COLUMNS = 7;

	/**
	 * 显示月份的1号
	 */
	private Calendar currCal = Calendar.getInstance();
	/**
	 * Starts at the current moment, so today is circled until a tap. Only its date matters,
	 * compared through isSameDay.
	 */
	private Calendar selectCal = Calendar.getInstance();
	/**
	 * 键为 yyyy-MM-dd，值为 LsRecordData
	 */
	private Map<String, Object> recordMap = new HashMap<String, Object>();
	private OnItemClickListener onItemClickListener;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textColor = Color.rgb(0x33, 0x33, 0x33);
	private int todayColor = Color.rgb(0x4c, 0xaf, 0x50);
	private int selectColor = Color.rgb(0xa8, 0x43, 0x00);
	/**
	 * Where the last ACTION_DOWN landed, so ACTION_UP can tell a tap from a drag.
	 */
	private float downX, downY;

	public CalendarView(Context context) {
		super(context);
		setCalendarData(new Date());
	}

	public void setCalendarData(Date month) {
		currCal.setTime(month);
		// getFirstColumn relies on day 1 being pinned here; any date of the month may be passed
		// in.
		currCal.set(Calendar.DAY_OF_MONTH, 1);
		invalidate();
	}

	public Calendar getCurrCalendar() {
		return (Calendar) currCal.clone();
	}

	public Calendar getSelectCalendar() {
		return (Calendar) selectCal.clone();
	}

	public void setRecordMap(Map<String, Object> recordMap) {
		// The map is held by reference and read on each onDraw.
		this.recordMap = recordMap;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private static String getDayKey(Calendar cal) {
		// MONTH is 0-based in Calendar, so MONTH 2 with day 5 becomes -03-05; Locale.US keeps the
		// digits ASCII.
		return String.format(Locale.US, "%04d-%02d-%02d", cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		// Year plus day of year ignores the time of day, so selectCal still matches whatever time
		// it carries.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 1号所在的列
	 */
	private int getFirstColumn() {
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so a month starting on a Wednesday gives
		// column 3.
		return currCal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = (float) getWidth() / COLUMNS;
		float cellH = (float) getHeight() / ROWS;
		// The selection circle spans 80% of the smaller cell side, and the text is 90% of the
		// radius.
		float radius = Math.min(cellW, cellH) * 0.4f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(radius * 0.9f);
		Calendar today = Calendar.getInstance();
		// A copy, so stepping through the days leaves currCal untouched.
		Calendar day = getCurrCalendar();
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		int first = getFirstColumn();
		for (int d = 1; d <= days; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			// Example: first column 3 and day 10 give cell 12, which is row 1, column 5.
			int cell = first + d - 1;
			float cx = (cell % COLUMNS + 0.5f) * cellW;
			float cy = (cell / COLUMNS + 0.5f) * cellH;
			int color = isSameDay(day, today) ? todayColor : textColor;
			if (isSameDay(day, selectCal)) {
				paint.setColor(selectColor);
				canvas.drawCircle(cx, cy, radius, paint);
				color = Color.WHITE;
			}
			Object record = recordMap.get(getDayKey(day));
			if (record instanceof LsRecordData && ((LsRecordData) record).hasData) {
				paint.setColor(selectColor);
				canvas.drawCircle(cx, cy + radius * 0.7f, radius * 0.1f, paint);
			}
			paint.setColor(color);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Shifting by half of ascent+descent centres the digits vertically on cy.
			canvas.drawText(String.valueOf(d), cx, cy - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Returning true on DOWN is what delivers the matching UP to this view.
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop
					|| getWidth() == 0 || getHeight() == 0)
				return true;
			int column = (int) (event.getX() * COLUMNS / getWidth());
			int row = (int) (event.getY() * ROWS / getHeight());
			// Inverse of the cell formula in onDraw. Example: a tap in row 1, column 5 with first
			// column 3 gives 7+5-3+1 = 10.
			int d = row * COLUMNS + column - getFirstColumn() + 1;
			// 空白格不响应
			if (d < 1 || d > currCal.getActualMaximum(Calendar.DAY_OF_MONTH))
				return true;
			selectCal = getCurrCalendar();
			selectCal.set(Calendar.DAY_OF_MONTH, d);
			invalidate();
			// The listener gets its own copy, so changing it does not move the selection.
			if (onItemClickListener != null)
				onItemClickListener.OnItemClick(getSelectCalendar());
			return true;
		}
		return super.onTouchEvent(event);
	}
}
