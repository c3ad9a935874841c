/*
 * Lays out a month as a 7-wide grid of day cells, paints each day's record state and handles day
 * selection and month switching. The children must be LsCalendarRow views. onLayout collects them
 * and inflates an LsCalendarContent view, and the first onDraw calls initListData. That builds a
 * 49-entry list of LsCalendarData (trailing days of the previous month, the month itself, leading
 * days of the next) and drawData pairs it with the cells by position. Cell clicks go through
 * onClick, which maps a cell's ROWID and CELLID tags back to its list entry. Records come from
 * recordMap, keyed by StringUtil.getCalendar2Day strings, and lsCalendar holds the shown month for
 * nextMonth, lastMonth and refreshCalendar.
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

/**
 * Listens to its own day cells and also receives clicks from the content view, which onClick(View,
 * int) passes on to cellContentOnClick.
 */
public class LsCalendarView extends LinearLayout implements View.OnClickListener, LsCalendarContent.OnCellContentClickListener {

    /**
     * Duration in milliseconds of both animators in changeContentHeight.
     */
    public static final int animatorDuration = 500;
    /**
     * Largest scale a column reaches when the content area is open; closing runs back to 1.0.
     */
    public static final float animatorWidth = 4.5f;
    /**
     * Resource ids used as view tag keys for a cell's row index, column index and LsCalendarData.
     */
    public static final int ROWID = R.id.ROWID;
    public static final int CELLID = R.id.CELLID;
    public static final int CELLDATA = R.id.CELLDATA;
    private LsCalendarContent.OnCellContentClickListener cellContentOnClick;
    //动画进行中
    private boolean isAnimating = false;
    /**
     * When true, a click on another cell while open with a selection is parked in waitCell, not
     * handled.
     */
    private boolean enableRestart = true;
    /*等待重新执行*/
    private View waitCell;
    /**
     * Zero for year or month makes initListData fall back to the current one; set through
     * setDefaultDate.
     */
    private int defaultYear = 0;
    private int defaultMonth = 0;
    private LsCalendarContentCell.ContentCellCellWhatOnclick mCellOnclickListener;


    public List<LsCalendarRow> getListRows() {
        return listRows;
    }

    public void setListRows(List<LsCalendarRow> listRows) {
        this.listRows = listRows;
    }

    /**
     * One grid position; date is the day-of-month text and curCal a Calendar owned by this entry
     * only.
     */
    public class LsCalendarData {
        public String date;
        public boolean isToday;
        public boolean isOutdate;
        public boolean hasRecord;
        public Object record;
        public Calendar curCal;
    }

    /**
     * Chains to the three-argument constructor, which already runs initData and initListData, so
     * the repeated assignments here do no more work.
     */
    public LsCalendarView(Context context) {
        this(context, null);
        this.mContext = context;
        initData();
    }

    public LsCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
        initData();
    }

    /**
     * initListData here runs before any rows are collected, so drawData paints nothing, but it
     * sets lsCalendar, which setDefaultDate and month switching dereference.
     */
    public LsCalendarView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initData();
        initListData(defaultYear,defaultMonth);
    }

    private void initData() {
        mCalendarView = this;
    }

    /**
     * Rows are re-collected on every changed layout; the content view is inflated only once. It
     * gets mCellOnclickListener at that moment, so that listener must be set before the first
     * layout to reach it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            initRows();

            this.inflater = LayoutInflater.from(mContext);
            this.itemViewResource = R.layout.ls_calendar_content;
            if (lsCalendarContent == null) {
                // Inflated without a parent view.
                lsCalendarContent = (LsCalendarContent) inflater.inflate(itemViewResource, null);
                lsCalendarContent.setCellContentOnClick(this);
                lsCalendarContent.setmCellOnclickListener(mCellOnclickListener);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The first real fill happens here. The constructor's initListData runs before onLayout
        // has collected the rows, so drawData there paints nothing. Defaults set after the first
        // draw are not re-read here.
        if (!isDraw) {
            isDraw = true;
            initListData(defaultYear, defaultMonth);
        }
    }

    public Calendar getFirstDate() {
        // Index 7 is the first cell of the second row (rows are 7 wide). The first 7 cells also
        // have their image hidden in drawData.
        return listData.get(7).curCal;
    }

    /**
     * Entry 48, always a day of the following month, since at most 6 leading plus 31 month days
     * fill indexes 0 to 36.
     */
    public Calendar getLastDate() {
        return listData.get(listData.size() - 1).curCal;
    }

    /**
     * Every child is cast to LsCalendarRow, so any other child type here throws
     * ClassCastException.
     */
    private void initRows() {
        listRows.clear();

        int rowid = 0;
        for (int i = 0; i < getChildCount(); i++) {
            LsCalendarRow child = (LsCalendarRow) getChildAt(i);
            List<LsCalendarCell> listCells = child.getListCells();
            for (LsCalendarCell cell : listCells) {
                // The ROWID tag equals the child index i, which onClick uses to find the list
                // entry.
                cell.setTag(ROWID, rowid);
                cell.setOnClickListener(this);
            }

            child.setTag(rowid);
            rowid++;
            child.setRowid(i);
            listRows.add(child);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }

    private List<LsCalendarRow> listRows = new ArrayList<>();
    private List<LsCalendarData> listData = new ArrayList<>();

    /**
     * 打开关闭区域
     */
    public boolean isOpen;
    private int curDayRowid = 0;
    private LsCalendarCell selectedCell;
    private Context mContext;
    private LayoutInflater inflater;
    private int itemViewResource;
    private Calendar lsCalendar;
    private LsCalendarContent lsCalendarContent;
    private LsCalendarCell curCell;
    private Map<String, Object> recordMap = new HashMap<>();
    private LsCalendarView mCalendarView;

    private OnCellClickListener cellOnClick;

    @Override
    public void onClick(View v, int what) {
        if (cellContentOnClick != null) {
            cellContentOnClick.onClick(v, what);
        }
    }

    /**
     * Ignores days outside the shown month. curCell is set before the early returns, so it tracks
     * the last clicked in-month cell even when nothing else happens.
     */
    @Override
    public void onClick(View v) {
        LsCalendarCell clickCell = (LsCalendarCell) v;
        if (clickCell.isOutDate()) {
            return;
        }
        curCell = clickCell;
        // Clicking the selected cell while open only clears its selected state.
        if (v.equals(selectedCell) && isOpen) {
            v.setSelected(false);
            return;
        } else if (selectedCell != null && !v.equals(selectedCell) && isOpen && enableRestart) {
            waitCell = v;
            return;
        }

        int rowid = (Integer) v.getTag(R.id.ROWID);
        int cellid = (Integer) v.getTag(CELLID);
        // Rows are 7 wide, so row 2, column 3 maps to entry 2*7+3 = 17.
        LsCalendarData lsCalendarData = listData.get(rowid * 7 + cellid);
        Object data = v.getTag(CELLDATA);

        lsCalendarContent.onClickCellid = cellid;
        lsCalendarContent.data = data;
        // Must run before selectedCell is replaced, because it resets the column of the previous
        // selection.
        toNormal();
        onClickCellid = cellid;
        if (selectedCell != null) {
            selectedCell.rebackColor();
        }

        v.setSelected(true);
        v.setBackgroundColor(getResources().getColor(R.color.cell_bg_selected));
        selectedCell = (LsCalendarCell) v;

        if (cellOnClick != null) {
            cellOnClick.onClick(v, rowid, cellid, lsCalendarData, data, mCalendarView);
        }
    }

    /**
     * Column that changeContentHeight scales; updated on each handled click.
     */
    private int onClickCellid = 0;

    /**
     * Resets every row's cell in the selected column to normal size and unselected, then drops
     * children that are not rows.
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

    /**
     * Applies the enlarged state to the cell at cellid in every row, i.e. a whole column.
     */
    public void toBig(int cellid) {
        for (int i = 0; i < listRows.size(); i++) {
            List<LsCalendarCell> listCells = listRows.get(i).getListCells();
            listCells.get(cellid).toBig();
        }
    }

    /**
     * scale is the scale factor. During opening it runs from 1.0 up to animatorWidth.
     */
    public void toBig(int cellid, float scale) {
        for (int i = 0; i < listRows.size(); i++) {
            List<LsCalendarCell> listCells = listRows.get(i).getListCells();
            listCells.get(cellid).toBig(scale);
        }
    }

    public OnCellClickListener getCellOnClick() {
        return cellOnClick;
    }

    public void setCellOnClick(OnCellClickListener cellOnClick) {
        this.cellOnClick = cellOnClick;
    }

    /**
     * The two end callbacks fire when the month-slide animations finish.
     */
    public interface OnCellClickListener {
        void onClick(View v, int rowid, int cellid, LsCalendarData lsCalendarData, Object data, LsCalendarView view);

        void endOnLastMonth();

        void endOfNextMonth();
    }

    /**
     * 显示数据
     *
     * @param year
     * @param month
     */
    public void initListData(int year, int month) {
        // Always ends with exactly 49 entries: 0 to 6 leading days, 28 to 31 month days, then
        // next-month days up to 49.
        this.listData.clear();

        Calendar cal = Calendar.getInstance();

        if (year == 0) {
            year = cal.get(Calendar.YEAR);
        }

        if (month == 0) {
            month = cal.get(Calendar.MONTH) + 1;
        }

        month = month - 1; // java.util.Calendar 月份从0始,我们从1始，所以要减1

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, 1);
        // 计算一个月开始前是星期几
        int monthFirstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;

        // Each pass resets to the 1st and steps back; i=1 goes back the full count and the last
        // pass back one day, so entries come out in ascending order.
        for (int i = 1; i <= monthFirstDayOfWeek; i++) {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DATE, 1);
            cal.add(Calendar.DATE, (monthFirstDayOfWeek - i + 1) * -1);
            LsCalendarData lcd = new LsCalendarData();
            lcd.date = cal.get(Calendar.DATE) + "";
            lcd.isOutdate = true;

            String dateStr = StringUtil.getCalendar2Day(cal);
            LsRecordData recordData = (LsRecordData) getRecord(dateStr);
            if (recordData != null) {
                lcd.hasRecord = recordData.hasData;
                lcd.record = recordData;
            } else {
                lcd.hasRecord = false;
            }
            // cal is reused for every step, so each entry gets its own copy.
            Calendar dayCal = Calendar.getInstance();
            dayCal.setTimeInMillis(cal.getTimeInMillis());
            lcd.curCal = dayCal;

            lcd.isToday = false;
            this.listData.add(lcd);
        }

        //重新设置时间
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, 1);

        // lsCalendar is left on the 1st of the shown month, so adding or subtracting a month never
        // skips one.
        lsCalendar = cal;

        for (int i = 0; i < cal.getActualMaximum(Calendar.DATE); i++) {
            // dayCal is read for today's fields before set moves it to the target day; only the
            // date fields change.
            Calendar dayCal = Calendar.getInstance();
            int todayDate = dayCal.get(Calendar.DATE);
            int todayMonth = dayCal.get(Calendar.MONTH);
            int todayYear = dayCal.get(Calendar.YEAR);
            dayCal.set(year, month, i + 1);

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

            if (todayDate == i + 1 && todayMonth == dayCal.get(Calendar.MONTH) && todayYear == dayCal.get(Calendar.YEAR)) {
                lcd.isToday = true;
            } else {
                lcd.isToday = false;
            }

            lcd.curCal = dayCal;

            this.listData.add(lcd);
        }

        int j = 1;

        // Calendar is lenient by default, so month + 1 past December rolls into January of the
        // next year.
        for (int i = listData.size(); i < 7 * 7; i++) {
            Calendar dayCal = Calendar.getInstance();
            dayCal.set(year, month + 1, j);//设置下一月
            LsCalendarData lcd = new LsCalendarData();
            lcd.date = (j) + "";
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
            this.listData.add(lcd);
            j++;
        }

        drawData();

    }

    private boolean isDraw = false;

    /**
     * Cells are flattened row by row, so cell n shows entry n; cells beyond the data are left
     * unchanged.
     */
    private void drawData() {
        List<LsCalendarCell> listCell = new ArrayList<>();
        for (LsCalendarRow row : listRows) {
            List<LsCalendarCell> listCellTmp = row.getListCells();
            listCell.addAll(listCellTmp);
        }

        int i = 0;
        for (LsCalendarCell cell : listCell) {
            if (i >= listData.size()) {
                break;
            }

            if (listData.get(i).isOutdate) {
                cell.setmColor(getResources().getColor(R.color.cell_bg_outdate));
            } else {
                cell.setmColor(getResources().getColor(R.color.cell_bg));
            }

            cell.setHasRecord(listData.get(i).hasRecord);
            cell.setToday(listData.get(i).isToday);
            cell.setOutDate(listData.get(i).isOutdate);
            cell.setText(listData.get(i).date + "");
            cell.cal = listData.get(i).curCal;
            // Hides the image of the first 7 cells only.
            if (i >= 0 && i < 7) {
                cell.getImg().setVisibility(View.GONE);
            }
            // onClick reads this tag back and passes it to listeners as data.
            cell.setTag(R.id.CELLDATA, listData.get(i));

            // On the first fill, today's cell is auto-clicked. onClick then sets curCell, so later
            // month changes do not re-select today. onClick needs lsCalendarContent, which is
            // inflated in onLayout.
            if (curCell == null && cell.isToday()) {
                // On the first fill, today's cell is clicked. onClick then sets curCell, so later
                // month changes do not re-select today. onClick needs lsCalendarContent, which is
                // inflated in onLayout.
                cell.performClick();
            }

            cell.postInvalidate();
            i++;
        }
    }

    /**
     * Returns null for dates with no key. Callers cast the value to LsRecordData, so other value
     * types throw ClassCastException there.
     */
    public Object getRecord(String dateStr) {
        if (recordMap.containsKey(dateStr)) {
            return recordMap.get(dateStr);
        }

        return null;
    }

    /**
     * Rebuilds the shown month and re-reads recordMap, so it is the step that makes a new
     * setRecordMap visible.
     */
    public void refreshCalendar() {
        initListData(lsCalendar.get(Calendar.YEAR), lsCalendar.get(Calendar.MONTH) + 1);
        if (lsCalendarContent != null) {
            lsCalendarContent.refreshView();
        }
    }

    /**
     * 下一月
     */
    public String nextMonth() {
        if (isOpen && selectedCell != null) {
            selectedCell.rebackColor();
        }
        lsCalendar.add(Calendar.MONTH, 1);
        initListData(lsCalendar.get(Calendar.YEAR), lsCalendar.get(Calendar.MONTH) + 1);
        String monthText = lsCalendar.get(Calendar.YEAR) + "年" + (lsCalendar.get(Calendar.MONTH) + 1) + "月";

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rightin);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getCellOnClick() != null) {
                    // Runs once the slide-in animation finishes, after the grid has already been
                    // refilled.
                    getCellOnClick().endOfNextMonth();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
        return monthText;
    }

    /**
     * 上一月
     */
    public String lastMonth() {
        if (isOpen && selectedCell != null) {
            selectedCell.rebackColor();
        }
        lsCalendar.add(Calendar.MONTH, -1);
        initListData(lsCalendar.get(Calendar.YEAR), lsCalendar.get(Calendar.MONTH) + 1);
        String monthText = lsCalendar.get(Calendar.YEAR) + "年" + (lsCalendar.get(Calendar.MONTH) + 1) + "月";//SimpleDateFormat 也可以实现

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.leftin);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getCellOnClick() != null) {
                    getCellOnClick().endOnLastMonth();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(anim);
        return monthText;
    }

    public Calendar getCurrCalendar() {
        return lsCalendar;
    }

    /**
     * Opens or closes the content area under the selected column. Height animates between 0 and
     * the content's natural height, while the column scales between 1.0 and animatorWidth (4.5)
     * over animatorDuration ms. isAnimating is cleared by whichever animator ends.
     */
    private void changeContentHeight(boolean isOpen) {
        isAnimating = true;
        if (isOpen) {
            lsCalendarContent.setVisibility(VISIBLE);
        }
        // 确定子 View 的宽度和高度
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        lsCalendarContent.measure(widthMeasureSpec, heightMeasureSpec);
// 获取测量后的高度
        int height = lsCalendarContent.getMeasuredHeight();

        ValueAnimator animator = null;
        ValueAnimator animator2;

        ViewGroup.LayoutParams lp = lsCalendarContent.getLayoutParams();

        int originalHeight = height;
        if (isOpen) {
            animator = ValueAnimator.ofInt(0, originalHeight).setDuration(animatorDuration);
            animator2 = ValueAnimator.ofFloat(1.0F, animatorWidth).setDuration(animatorDuration);
        } else {
            animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(animatorDuration);
            animator2 = ValueAnimator.ofFloat(animatorWidth, 1.0F).setDuration(animatorDuration);
        }

        // Listeners are attached only after start, so for opening the height is zeroed by hand to
        // begin collapsed.
        animator.start();
        animator2.start();

        if (isOpen) {
            lp.height = 0;
        }

        lsCalendarContent.setLayoutParams(lp);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // A click parked during the animation is replayed once, then cleared.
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
                lsCalendarContent.setLayoutParams(lp);
            }
        });

        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

        });

        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame sets the selected column's scale, e.g. halfway through opening it is
                // near 2.75.
                float scale = (Float) valueAnimator.getAnimatedValue();
                toBig(onClickCellid, scale);
            }
        });
    }

    /**
     * 最后一行是否全部为非本月日期
     *
     * @return
     */
    public boolean lastRowIsAllOutDate() {
        boolean result = false;
        if (listRows == null || listRows.size() < 1) {
            return result;
        }

        LsCalendarRow row = listRows.get(listRows.size() - 1);//最后一行
        List<LsCalendarCell> listCell = row.getListCells();
        for (LsCalendarCell cell : listCell) {
            if (!cell.isOutDate()) {
                return result;
            }
        }
        return true;
    }

    public Map<String, Object> getRecordMap() {
        return recordMap;
    }

    /**
     * Replaces the map reference only; cells change on the next initListData or refreshCalendar.
     */
    public void setRecordMap(Map<String, Object> recordMap) {
        this.recordMap = recordMap;
    }

    public LsCalendarContent.OnCellContentClickListener getCellContentOnClick() {
        return cellContentOnClick;
    }

    public void setCellContentOnClick(LsCalendarContent.OnCellContentClickListener cellContentOnClick) {
        this.cellContentOnClick = cellContentOnClick;
    }

    public LsCalendarContentCell.ContentCellCellWhatOnclick getmCellOnclickListener() {
        return mCellOnclickListener;
    }

    public void setmCellOnclickListener(LsCalendarContentCell.ContentCellCellWhatOnclick mCellOnclickListener) {
        this.mCellOnclickListener = mCellOnclickListener;
    }

    @Override
    public void postInvalidate() {
        // Rows are redrawn as well, since their cells are updated in drawData.
        for (LsCalendarRow row : listRows) {
            row.postInvalidate();
        }
        super.postInvalidate();
    }

    /**
     * Only onFling acts: a horizontal speed beyond 200 pixels per second switches month, leftward
     * (negative) to the next, rightward to the previous.
     */
    private android.view.GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        // fling事件，触屏后快速抬起触发
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogUtils.v("LsCalendarView", "滑动切换月份，速度：" + velocityX);
            if (velocityX < -200) {//下一月
                nextMonth();

                if (selectedCell != null) {
                    selectedCell.setSelected(false);
                }
            } else if (velocityX > 200) {//上一月
                lastMonth();

                if (selectedCell != null) {
                    selectedCell.setSelected(false);
                }
            }
            // Returns true even for slow flings that change nothing.
            return true;
        }
    };

    public LsCalendarCell getCurCell() {
        return curCell;
    }

    public void setCurCell(LsCalendarCell curCell) {
        this.curCell = curCell;
    }

    /**
     * Month is 1-based. The stored defaults are read by the first onDraw; lsCalendar also moves so
     * refreshCalendar and month switching start there. A month of 0 sets MONTH to -1, which
     * lenient Calendar rolls to December of the year before, unlike initListData's fallback.
     */
    public void setDefaultDate(int year, int month) {
        this.defaultYear = year;
        this.defaultMonth = month;
        lsCalendar.set(Calendar.YEAR, year);
        lsCalendar.set(Calendar.MONTH, month - 1);
    }
}
