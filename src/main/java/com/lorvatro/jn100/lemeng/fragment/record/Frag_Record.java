/*
 * Shows a month calendar that marks the days with records and, for the chosen day, energy figures,
 * meal entries, weight, girth measurements and sports. Taps open dialogs or other fragments that
 * add, edit or delete entries. onStart posts a delayed handler message. On first start that
 * message inflates the ViewStub, binds the views and sets up the pager; on later starts it only
 * reloads data. A calendar cell click stores selectCal and calls loadDataFromServer for that day.
 * loadRecord4CalendarView asks which days of the shown month have records and marks them on that
 * page's LsCalendarView. Every add, edit or delete request sent here calls refreshView on success,
 * which repeats both loads for selectCal.
 */
package com.lorvatro.jn100.lemeng.fragment.record;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.app.LsAppManager;
import com.lorvatro.jn100.lemeng.dialog.LsDishAddDialog;
import com.lorvatro.jn100.lemeng.dialog.LsGirthDiaolog;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.dialog.LsNumInputDialog;
import com.lorvatro.jn100.lemeng.dialog.LsSportAddDialog;
import com.lorvatro.jn100.lemeng.fragment.dish.Frag_DishDetail;
import com.lorvatro.jn100.lemeng.fragment.dish.Frag_Search;
import com.lorvatro.jn100.lemeng.fragment.sport.Frag_Search_Sport;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.view.LsTextView;
import com.lorvatro.view.MyScrollView;
import com.lorvatro.view.lscalendar.LsCalendarAdapter;
import com.lorvatro.view.lscalendar.LsCalendarCell;
import com.lorvatro.view.lscalendar.LsCalendarRow;
import com.lorvatro.view.lscalendar.LsCalendarView;
import com.lorvatro.view.lscalendar.LsCalendarViewPage;
import com.lorvatro.view.lscalendar.LsRecordData;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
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
 * 记录页面的戳
 *
 */
public class Frag_Record extends BaseFragment implements MyScrollView.OnScrollListener,
        LsCalendarView.OnCellClickListener, View.OnClickListener {
    /**
     * Set in onCoreViewCreated; bindViews searches it for the stub and the title, so it must be
     * set before the delayed handler message runs.
     */
    View rootView;


    /**
     * 日历控件
     */
    private LsCalendarViewPage viewPage;
    /**
     * 滚动试图
     */
    private MyScrollView myScrollView;
    /**
     * 标题栏的日期TextView
     */
    private LsTextView title;
    /**
     * 日历控件的表头部分
     */
    private LsCalendarRow calendarHeader;
    /**
     * The calendar row that holds the chosen cell; while pinned it sits inside stopCalendarRow
     * instead of lsCalendarView.
     */
    private LsCalendarRow selectCalendarRow;
    /**
     * One placeholder row, inflated once, that takes the chosen row's slot in lsCalendarView while
     * that row is pinned, so the rows below keep their positions.
     */
    private LsCalendarRow emptyCalendarRow;
    /**
     * The calendar page in use: the page selected in the pager, or the view passed to the last
     * cell click; loadRecord4CalendarView reads its month.
     */
    private LsCalendarView lsCalendarView;
    /**
     * Created once in initView and kept across restarts, so the pages and their click listener
     * survive a second initView call.
     */
    private LsCalendarAdapter viewAdapter;
    /**
     * 用于显示分隔线，当选中的行溢出安之上后，显示在表头的部分
     */
    private LinearLayout stopCalendarRow;
    /**
     * Divider shown and hidden together with stopCalendarRow.
     */
    private View lineView;

    /**
     * Hold the absolute energy values; the matching Dsc views switch wording when the server value
     * is negative.
     */
    private LsTextView sportEnergy, eatEnergy;
    private LsTextView sportEnergyDsc, eatEnergyDsc;

    //早中晚餐的布局
    private LinearLayout recordBreakfirstPanel, recordLunchPanel, recordSuperPanel, recordWeiduPanel, recordSportPanel;


    /**
     * The per-meal totals filled by createDishItem; they are blank when a meal's total is zero.
     */
    private LsTextView recordWeightText, breakfirstEnergy, lunchEnergy, supperEnergy;


    /**
     * 日历表中的每一行距离父容器的顶部高度
     */
    private int selectLayoutTop;
    /**
     * Starts false and gates everything in onScroll; while false, scrolling never pins a row.
     */
    private boolean isStopRow = false;
    /**
     * Index of the chosen row in the current page, or -1 before any cell click.
     */
    private int curRow = -1;
    /**
     * Day of the last clicked cell, null until then; onClick, refreshView and every upload read
     * it.
     */
    private Calendar selectCal;

    /**
     * Holds the stub only until bindViews inflates it.
     */
    private ViewStub viewStub;

    /**
     * Kept so the list builders can inflate item rows after the view is created.
     */
    private LayoutInflater inflater;


    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Inflated without a parent; the calendar part is not built here but later from the
        // ViewStub in bindViews.
        View view = inflater.inflate(R.layout.frag_records, null);
        this.inflater = inflater;
        // The placeholder needs a parent later, so it is inflated without one; onClick copies the
        // chosen row's layout params onto it so it takes the same space.
        emptyCalendarRow = (LsCalendarRow) inflater.inflate(R.layout.ls_calendar_row, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // Stored for bindViews, which runs only after the 350 ms delay.
        rootView = view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The work is deferred by 350 ms and runs through the handler. The calendar views live in
        // a ViewStub that bindViews inflates.
        mHandler.sendEmptyMessageDelayed(0, 350);
    }


    /**
     * Handles only message 0, posted from onStart; it runs on the thread that created the
     * fragment, so all view work here stays on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // refreshView runs before the views are bound. It does nothing until a day has
                    // been selected, so on first start only bindViews and initView have an effect.
                    refreshView();
                    // On a later start (the user back in the app) the stub is already inflated and
                    // the views bound, so only the reload above runs.
                    if (viewPage != null) {
                        break;
                    }
                    // Must come before initView, which uses title, myScrollView, calendarHeader
                    // and viewPage.
                    bindViews();
                    initView();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 绑定各种view
     */
    private void bindViews() {
        // ViewStub.inflate replaces the stub in the hierarchy, so this lookup finds it only on the
        // first bind.
        viewStub = (ViewStub) rootView.findViewById(R.id.frag_records_lscalendar_viewpage_stub);
        title = (LsTextView) rootView.findViewById(R.id.frag_record_text_month);
        // With no stub the views cannot be bound, so the app is restarted and every view field
        // stays null.
        if (viewStub == null) {
            LsAppManager.reStartApp(mContext);
            return;
        } else {
            // inflate returns the stub's layout, already placed where the stub was; all later
            // lookups search inside it.
            View v = viewStub.inflate();
            v.setVisibility(View.VISIBLE);
            myScrollView = (MyScrollView) v.findViewById(R.id.record_myscrollview);
            // Container that shows the chosen row above the scroll view once it has scrolled past
            // its top.
            stopCalendarRow = (LinearLayout) v.findViewById(R.id.record_lscalendar_row);
            lineView = v.findViewById(R.id.record_lscalendar_row_line);
            calendarHeader = (LsCalendarRow) v.findViewById(R.id.record_ls_calendar_heard);
            viewPage = (LsCalendarViewPage) v.findViewById(R.id.frag_records_lscalendar_viewpage);
            eatEnergy = (LsTextView) v.findViewById(R.id.record_eat_energy);
            sportEnergy = (LsTextView) v.findViewById(R.id.record_sports_energy);
            eatEnergyDsc = (LsTextView) v.findViewById(R.id.record_eat_energy_dsc);
            sportEnergyDsc = (LsTextView) v.findViewById(R.id.record_sports_energy_dsc);

            breakfirstEnergy = (LsTextView) v.findViewById(R.id.frag_record_breakfirst_energy);
            lunchEnergy = (LsTextView) v.findViewById(R.id.frag_record_lunch_energy);
            supperEnergy = (LsTextView) v.findViewById(R.id.frag_record_supper_energy);

            recordBreakfirstPanel = (LinearLayout) v.findViewById(R.id.frag_record_breakfirst_panel);
            recordLunchPanel = (LinearLayout) v.findViewById(R.id.frag_record_lunch_panel);
            recordSuperPanel = (LinearLayout) v.findViewById(R.id.frag_record_supper_panel);

            recordWeightText = (LsTextView) v.findViewById(R.id.frag_record_weight);
            recordSportPanel = (LinearLayout) v.findViewById(R.id.frag_record_sport_panel);
            recordWeiduPanel = (LinearLayout) v.findViewById(R.id.frag_record_weidu_panel);
        }
    }


    @Override
    public void onClick(View v) {
        // One message serves all cases; each case shows it when selectCal is not strictly before
        // the current moment.
        String msg = "无法记录未来的日子";
        switch (v.getId()) {
            case R.id.frag_record_title_right_img://体重曲线
                // Calendar.before compares full timestamps, so a selected day counts as past when
                // its stored time is earlier than now.
                if (selectCal.before(Calendar.getInstance())) {
                    Frag_WeightChart weightChart = new Frag_WeightChart();
                    showFrag(weightChart);
                } else {
                    LsToast.show(mContext, msg);
                }
                break;
            case R.id.frag_record_breakfirst://早餐信息。selectCal中包含记录是哪一天的数据

                if (selectCal.before(Calendar.getInstance())) {
                    // The number passed tells the search fragment which meal to record: 1
                    // breakfast, 2 lunch, 3 supper, matching the three cases here.
                    showSearchFrag(1);
                } else {
                    LsToast.show(mContext, msg);
                }
                break;
            case R.id.frag_record_lunch:
                if (selectCal.before(Calendar.getInstance())) {
                    showSearchFrag(2);
                } else {
                    LsToast.show(mContext, msg);
                }
                break;
            case R.id.frag_record_supper:
                if (selectCal.before(Calendar.getInstance())) {
                    showSearchFrag(3);
                } else {
                    LsToast.show(mContext, msg);
                }
                break;
            case R.id.frag_record_weight://添加体重
                if (selectCal.before(Calendar.getInstance())) {
                    addWeight();
                } else {
                    LsToast.show(mContext, msg);
                }
                break;
            case R.id.frag_record_sport://添加运动
                if (selectCal.before(Calendar.getInstance())) {
                    Frag_Search_Sport fragSearchSport = new Frag_Search_Sport();
                    // The sport search receives the chosen day, so whatever it records belongs to
                    // that day.
                    fragSearchSport.setSelectCal(selectCal);
                    showFrag(fragSearchSport);
                } else {
                    LsToast.show(mContext, msg);
                }
                break;
            case R.id.frag_record_weidu:
                if (selectCal.before(Calendar.getInstance())) {
                    // girthData is the measurements JSON from the last day load; a null code opens
                    // the dialog without a preselected measurement.
                    addGirth(girthData, null);
                } else {
                    LsToast.show(mContext, msg);
                }
                break;
            default:
                break;
        }
    }

    public void initView() {


        // The title shows the first eight characters of today's Chinese date string;
        // onPageSelected later replaces it with the shown page's month.
        title.setText(StringUtil.getCalendar2DayZh(Calendar.getInstance()).subSequence(0, 8));
        myScrollView.setOnScrollListener(this);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives a header
        // child index from 0 to 6; Sunday colours child 0.
        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        if (weekDay >= 0 && weekDay <= 6) {
            LsTextView textView = (LsTextView) calendarHeader.getChildAt(weekDay);
            textView.setTextColor(getResources().getColor(R.color.text_color333));
        }
        // Guarded so that a second initView reuses the existing pages rather than building new
        // ones.
        if (viewAdapter == null) {
            viewAdapter = new LsCalendarAdapter(mContext);
            viewAdapter.setCellOnClick(this);
            // The page at position 10000 is fetched before setCurrentItem below, so lsCalendarView
            // already matches the first page shown and the closing loadRecord4CalendarView call
            // works.
            lsCalendarView = viewAdapter.getLayoutsByPosition(10000);
        }


        viewPage.setAdapter(viewAdapter);
        viewPage.setCurrentItem(10000);
        viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onPageSelected(int pos) {

                // The selected page's calendar becomes the target for the month load, the cell
                // click and the title below.
                lsCalendarView = null;
                lsCalendarView = viewAdapter.getLayoutsByPosition(pos);
                loadRecord4CalendarView();
                //有当前选中的格子时直接点击它，否则点击第一个本月的格子
                if (lsCalendarView.getCurCell() != null) {
                    // callOnClick runs the cell's click listener at once, which ends in this
                    // fragment's cell callback and reloads the day.
                    lsCalendarView.getCurCell().callOnClick();
                }

                if (lsCalendarView.getCurCell() == null) {
                    List<LsCalendarCell> listCell = new ArrayList<LsCalendarCell>();
                    for (LsCalendarRow row : lsCalendarView.getListRows()) {
                        List<LsCalendarCell> listCellTmp = row.getListCells();
                        listCell.addAll(listCellTmp);
                    }

                    // With no chosen cell, the first cell not flagged out-of-date in row order is
                    // clicked, and only that one because of the break.
                    for (LsCalendarCell cell : listCell) {
                        if (cell.isOutDate()) {
                            continue;
                        } else {
                            cell.performClick();
                            // postInvalidate asks for a redraw so the clicked cell shows its new
                            // state.
                            cell.postInvalidate();
                            break;
                        }
                    }
                }
                // getCurrCalendar gives the page's month, so the title follows the swipe.
                title.setText(StringUtil.getCalendar2DayZh(lsCalendarView.getCurrCalendar()).subSequence(0, 8));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        loadRecord4CalendarView();
    }


    boolean isFirst = true;

    /**
     * 加载日历组件的数据
     */
    public void loadRecord4CalendarView() {
        // Before initView or a page selection has set a page there is nothing to mark, so the call
        // only logs and returns.
        if (lsCalendarView == null) {
            System.out.println("at " + this.getClass().getName() + " lscalendarview is null---------------");
            return;
        }
        RequestParams params = new RequestParams();
        // Only the first seven characters of the day string are sent, so one request covers the
        // whole month of the page.
        params.put("date", StringUtil.getCalendar2Day(lsCalendarView.getCurrCalendar()).substring(0, 7));
        // The answer marks the page it was asked for, even if another month is shown by then.
        final LsCalendarView calendarView = lsCalendarView;
        showProgressDialog();
        HttpUtil.post(params, RequestCommand.REQUEST_RECORD_GETRECORDDATE,
                new BaseListener() {
                    @Override
                    public void onError(String err) {
                        closeProgressDialog();
                        LsToast.show(mContext, err);
                    }

                    @Override
                    public void onComplete(String content) {
                        closeProgressDialog();
                        try {
                            Gson gson = new Gson();
                            JsonArray ja = gson.fromJson(content, JsonArray.class);
                            Map<String, Object> recordMap = new HashMap<String, Object>();
                            for (int i = 0; i < ja.size(); i++) {
                                // The loop stops at the first value of zero or less instead of
                                // skipping it; for [3, 15, 0, 20] only days 3 and 15 get marks.
                                if (ja.get(i).getAsInt() <= 0) {
                                    break;
                                }
                                // Each day number is set into the page's month calendar and turned
                                // into the same day-string format the page uses as its record key.
                                Calendar dayCal = calendarView.getCurrCalendar();
                                dayCal.set(Calendar.DAY_OF_MONTH, ja.get(i).getAsInt());
                                String key = StringUtil.getCalendar2Day(dayCal);
                                LsRecordData recordData = new LsRecordData();
                                recordData.hasData = true;
                                recordMap.put(key, recordData);
                            }
                            // The new map replaces the page's marks, so days missing from the
                            // reply lose their mark on refreshCalendar.
                            calendarView.setRecordMap(recordMap);
                            calendarView.refreshCalendar();
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.i("数据解析失败：" + e.getLocalizedMessage());
                            LsToast.show(getActivity(), "系统异常，请重试");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v, int rowid, int cellid,
                        LsCalendarView.LsCalendarData calendarData, Object data, LsCalendarView calendarView) {
        // The calendar that raised the click becomes current, so later row moves act on that page.
        lsCalendarView = calendarView;
        // Only the very first cell click loads the month marks; later month loads come from page
        // changes and refreshView.
        if (isFirst) {
            loadRecord4CalendarView();
            isFirst = false;
        }
        // Row lookups below index into getListRows, so a page without rows is ignored.
        if (lsCalendarView == null || lsCalendarView.getListRows().size() < 1) {
            return;
        }


//点击的行改变
        if (stopCalendarRow.getVisibility() == View.VISIBLE && curRow != -1 && curRow != rowid) {//当用户点击另外一行
            stopCalendarRow.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            // The placeholder occupies the pinned row's slot, so removing the view at that index
            // takes the placeholder out and the real row goes back in at the same index.
            stopCalendarRow.removeView(selectCalendarRow);
            lsCalendarView.removeViewAt(selectCalendarRow.getRowid());
            lsCalendarView.addView(selectCalendarRow, selectCalendarRow.getRowid());
            selectCalendarRow = lsCalendarView.getListRows().get(rowid);
            // The new row's top becomes the scroll threshold that onScroll and animateScroll
            // compare against.
            selectLayoutTop = selectCalendarRow.getTop();

            // The placeholder copies the new row's size so that pinning this row later does not
            // shift the rows below it.
            emptyCalendarRow.setLayoutParams(selectCalendarRow.getLayoutParams());
            curRow = rowid;
        } else if (stopCalendarRow.getVisibility() != View.VISIBLE || curRow == -1 || curRow != rowid) {
            selectCalendarRow = lsCalendarView.getListRows().get(rowid);
            selectLayoutTop = selectCalendarRow.getTop();
            emptyCalendarRow.setLayoutParams(selectCalendarRow.getLayoutParams());
            curRow = rowid;
        }

        // The cell's own calendar becomes the selected day for every later upload and reload.
        selectCal = calendarData.curCal;
        loadDataFromServer(selectCal);
    }


    /**
     * 重新加载日历数据并点击当前格子
     */
    @SuppressLint("NewApi")
    @Override
    public void endOfNextMonth() {
        // Marks are reloaded first; clicking the current cell then reloads the chosen day and
        // restores the row state for this page.
        loadRecord4CalendarView();
        lsCalendarView.getCurCell()
                .callOnClick();
    }

    /**
     * 重新加载日历数据并点击当前格子
     */
    @SuppressLint("NewApi")
    @Override
    public void endOnLastMonth() {
        loadRecord4CalendarView();
        lsCalendarView.getCurCell()
                .callOnClick();
    }


    @Override
    public void refreshView() {
        super.refreshView();
        // Before any day has been chosen there is nothing to refresh; afterwards both the day
        // details and the month marks are fetched again.
        if (selectCal != null) {
            loadDataFromServer(selectCal);
            loadRecord4CalendarView();
        }

    }

    /**
     * 是否自动滚动，仅当手指抬起时起效果，默认为false：关闭。
     */
    private boolean isAutoScrollCalendar = false;

    /**
     * 自动滚动
     */
    private void animateScroll(int startY, int endY) {
        // The animation runs for 500 ms from startY to endY, scrolling the view on each frame.
        int animatorDuration = 500;
        ValueAnimator animator = ValueAnimator.ofInt(startY, endY).setDuration(animatorDuration);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated value is turned into an int through its text form.
                int animatedY = (int) Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                myScrollView.scrollTo(0, animatedY);
                if (selectCalendarRow != null) {

                    // The same pin rule as onScroll is applied on each animation frame; unlike
                    // onScroll it leaves the pager's swipe flag alone.
                    if (animatedY > selectLayoutTop) {

                        // The parent check makes the swap happen once per crossing of the
                        // threshold, not on every frame.
                        if (selectCalendarRow.getParent() != stopCalendarRow) {
                            lsCalendarView.removeViewAt(selectCalendarRow.getRowid());
                            lsCalendarView.addView(emptyCalendarRow, selectCalendarRow.getRowid());

                            stopCalendarRow.addView(selectCalendarRow);
                            stopCalendarRow.setVisibility(View.VISIBLE);
                            lineView.setVisibility(View.VISIBLE);

                        }
                    } else {
                        // Going back above the threshold returns the row to its own index,
                        // replacing the placeholder.
                        if (selectCalendarRow.getParent() != lsCalendarView) {
                            stopCalendarRow.removeView(selectCalendarRow);
                            stopCalendarRow.setVisibility(View.GONE);
                            lineView.setVisibility(View.GONE);
                            lsCalendarView.removeViewAt(selectCalendarRow.getRowid());
                            lsCalendarView.addView(selectCalendarRow, selectCalendarRow.getRowid());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onScroll(int scrollY, boolean isActionUp, boolean isUpMove) {
        // Needs a chosen row and isStopRow; otherwise scrolling changes nothing here.
        if (selectCalendarRow != null && isStopRow) {
            if (scrollY > selectLayoutTop) {//将选中的行溢出到父布局中
                if (selectCalendarRow.getParent() != stopCalendarRow) {
                    // The placeholder keeps the row's slot while the row itself moves into
                    // stopCalendarRow; with selectLayoutTop 240, scrollY 250 pins the row and
                    // scrollY 230 unpins it.
                    lsCalendarView.removeViewAt(selectCalendarRow.getRowid());
                    lsCalendarView.addView(emptyCalendarRow, selectCalendarRow.getRowid());

                    stopCalendarRow.addView(selectCalendarRow);
                    stopCalendarRow.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    // Swiping is turned off while the row is detached from its page, and turned
                    // back on when it returns.
                    viewPage.setScrollable(false);
                }
            } else {
                // Parent checks make each swap run once per crossing; further scrolling on the
                // same side does nothing.
                if (selectCalendarRow.getParent() != lsCalendarView) {
                    stopCalendarRow.removeView(selectCalendarRow);
                    stopCalendarRow.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                    lsCalendarView.removeViewAt(selectCalendarRow.getRowid());
                    lsCalendarView.addView(selectCalendarRow, selectCalendarRow.getRowid());
                    viewPage.setScrollable(true);
                }
            }

            // Snapping runs only when isAutoScrollCalendar is true and the finger has just lifted;
            // while it stays false, animateScroll is never called.
            if (isAutoScrollCalendar && isActionUp) {

                // No snap once the scroll reaches the last row position; with calendar bottom 600
                // and row height 80, scrollY 520 or more is left as is.
                if (scrollY < lsCalendarView.getBottom() - selectCalendarRow.getHeight()) {
                    // mid is half the calendar height minus the header and row heights; with top
                    // 0, bottom 600, header 40 and row 80, mid is 180 and bottom is 520.
                    int mid = (lsCalendarView.getBottom() - lsCalendarView.getTop()) / 2 - calendarHeader.getHeight() - selectCalendarRow.getHeight();
                    int bottom = lsCalendarView.getBottom() - selectCalendarRow.getHeight();
                    // The scroll direction decides ties: at scrollY equal to mid, an upward move
                    // snaps to 0 and a downward move snaps to bottom; otherwise above mid goes to
                    // bottom and below goes to 0.
                    if (isUpMove) {
                        if (scrollY > mid) {
                            animateScroll(scrollY, bottom);
                        } else {
                            animateScroll(scrollY, 0);
                        }

                    } else {
                        if (scrollY < mid) {
                            animateScroll(scrollY, 0);
                        } else {
                            animateScroll(scrollY, bottom);
                        }
                    }


                }
            }
        }
    }


    /**
     * Fetches one day's details and rebuilds every section of the page below the calendar from the
     * reply.
     */
    private void loadDataFromServer(Calendar selectCal) {
        RequestParams params = new RequestParams();
        params.put("date", StringUtil.getCalendar2Day(selectCal));
        showProgressDialog();
        HttpUtil.post(params, RequestCommand.REQUEST_RECORD_GETINFOBYDATE,
                new BaseListener() {
                    @Override
                    public void onError(String err) {
                        closeProgressDialog();
                        LsToast.show(mContext, err);
                    }

                    @Override
                    public void onComplete(String content) {
                        closeProgressDialog();
                        try {
                            Gson gson = new Gson();
                            JsonObject jo = gson.fromJson(content, JsonObject.class);
                            // The float is cast to int, which truncates toward zero: -12.7 becomes
                            // -12 and is shown as 12.
                            int eatEnergyValue = (int) jo.get("energy").getAsJsonObject().get("allowIntake").getAsFloat();
                            int sportEnergyValue = (int) jo.get("energy").getAsJsonObject().get("requiredConsum").getAsFloat();
                            // A negative value is shown as its absolute value with the alternate
                            // wording string; the same rule applies to the sports figure below.
                            if (eatEnergyValue < 0) {
                                eatEnergyValue *= -1;
                                eatEnergyDsc.setText(R.string.lsreport_item_title_energy_input_out);
                            } else {
                                eatEnergyDsc.setText(R.string.lsreport_item_title_energy_input);
                            }

                            eatEnergy.setText(eatEnergyValue + "");

                            if (sportEnergyValue < 0) {
                                sportEnergyValue *= -1;
                                sportEnergyDsc.setText(R.string.lsreport_item_title_energy_output_out);
                            } else {
                                sportEnergyDsc.setText(R.string.lsreport_item_title_energy_output);
                            }
                            sportEnergy.setText(sportEnergyValue + "");
                            //生成餐食
                            createDishItem(jo.get("diet").getAsJsonObject().get("breakfast").getAsJsonArray(), recordBreakfirstPanel, breakfirstEnergy);
                            // Each meal array rebuilds its own panel and total text; a missing
                            // meal key throws and stops the rest of the update.
                            createDishItem(jo.get("diet").getAsJsonObject().get("lunch").getAsJsonArray(), recordLunchPanel, lunchEnergy);
                            createDishItem(jo.get("diet").getAsJsonObject().get("dinner").getAsJsonArray(), recordSuperPanel, supperEnergy);

                            // A missing or JSON-null weight clears the text rather than keeping
                            // the previous day's value.
                            if (jo.has("weight") && !jo.get("weight").isJsonNull()) {
                                recordWeightText.setText(jo.get("weight").getAsFloat() + "kg");
                            } else {
                                recordWeightText.setText("");
                            }

                            // The measurements JSON is kept as text so the girth dialog can be
                            // opened later from onClick or an item row.
                            girthData = jo.get("measurements").getAsJsonArray().toString();
                            createGirthItem(jo.get("measurements").getAsJsonArray());
                            createSportsItem(jo.get("sports").getAsJsonArray());


                        } catch (Exception e) {
                            // Failures are only printed; sections already updated before the
                            // failing key keep their new values, and later sections keep the
                            // previous day's content.
                            e.printStackTrace();

                        }
                    }
                });
    }

    private void createGirthItem(JsonArray ja) {
        // Clearing first makes each load replace the list rather than append to it.
        recordWeiduPanel.removeAllViews();
        for (JsonElement je : ja) {
            final JsonObject jo = je.getAsJsonObject();
            View v = inflater.inflate(R.layout.item_record_dish, null);
            LsTextView dishName = (LsTextView) v.findViewById(R.id.item_record_dish_name);
            LsTextView dishWeight = (LsTextView) v.findViewById(R.id.item_record_dish_weight);
            LsTextView dishEnergy = (LsTextView) v.findViewById(R.id.item_record_dish_energy);
            ImageView dishDel = (ImageView) v.findViewById(R.id.item_record_dish_del);

            dishName.setText(jo.get("name").getAsString());
            dishWeight.setText("");
            // The row layout made for dishes is reused: the weight slot stays empty and the value
            // is formatted with the girth string at zero decimals.
            dishEnergy.setText(String.format(getResources().getString(R.string.frag_record_weidu), StringUtil.getNumberStr(jo.get("value").getAsFloat(), 0)));

            dishDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion uses the record's id and asks for confirmation in delBodyParams.
                    delBodyParams(jo.get("id").getAsInt());
                }
            });
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row reopens the girth dialog with this item's code preselected,
                    // reading girthData at tap time.
                    addGirth(girthData, jo.get("code").getAsString());
                }
            });
            recordWeiduPanel.addView(v);
        }
    }


    private void createDishItem(JsonArray ja, LinearLayout panel, LsTextView allEnergyTextView) {
        // Running total of the meal's energy shown in the meal header; it stays 0 for an empty
        // array.
        int allEnergy = 0;
        panel.removeAllViews();
        for (JsonElement je : ja) {
            final JsonObject joDish = je.getAsJsonObject();
            View v = inflater.inflate(R.layout.item_record_dish, null);
            LsTextView dishName = (LsTextView) v.findViewById(R.id.item_record_dish_name);
            LsTextView dishWeight = (LsTextView) v.findViewById(R.id.item_record_dish_weight);
            LsTextView dishEnergy = (LsTextView) v.findViewById(R.id.item_record_dish_energy);
            ImageView dishDel = (ImageView) v.findViewById(R.id.item_record_dish_del);

            dishName.setText(joDish.get("name").getAsString());
            // The weight is shown at zero decimals followed by the grams suffix.
            dishWeight.setText(StringUtil.getNumberStr(joDish.get("weight").getAsFloat(), 0) + "克");
            dishEnergy.setText(String.format(getResources().getString(R.string.frag_record_energy), StringUtil.getNumberStr(joDish.get("energy").getAsFloat(), 0)));


            dishDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delDishItem(joDish.get("id").getAsInt(), true);
                }
            });
            // The rounded float is added to an int through compound assignment, which narrows the
            // sum back to int.
            allEnergy += StringUtil.getNumberFloat(joDish.get("energy").getAsFloat(), 0);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // dishId names the catalog dish whose details are fetched, while id is this
                    // record, which the edit request needs.
                    updateDishItem(joDish.get("dishId").getAsInt(), joDish.get("weight").getAsFloat(), joDish.get("id").getAsInt());

                }
            });

            panel.addView(v);
        }
        // A zero total blanks the header text, so an empty meal shows no energy figure.
        if (allEnergy == 0) {
            allEnergyTextView.setText("");
        } else {
            allEnergyTextView.setText(String.format(getResources().getString(R.string.frag_record_energy), allEnergy));
        }


    }

    private void createSportsItem(JsonArray ja) {
        // Cleared first so the sports list is rebuilt, not appended to.
        recordSportPanel.removeAllViews();
        for (JsonElement je : ja) {

            final JsonObject joSports = je.getAsJsonObject();
            View v = inflater.inflate(R.layout.item_record_dish, null);
            LsTextView dishName = (LsTextView) v.findViewById(R.id.item_record_dish_name);
            LsTextView dishWeight = (LsTextView) v.findViewById(R.id.item_record_dish_weight);
            LsTextView dishEnergy = (LsTextView) v.findViewById(R.id.item_record_dish_energy);
            ImageView dishDel = (ImageView) v.findViewById(R.id.item_record_dish_del);

            dishName.setText(joSports.get("name").getAsString());

            // Duration is shown at zero decimals followed by the unit the server sends.
            dishWeight.setText(StringUtil.getNumberStr(joSports.get("duration").getAsFloat(), 0) + joSports.get("unit").getAsString());
            dishEnergy.setText(String.format(getResources().getString(R.string.frag_record_energy), StringUtil.getNumberStr(joSports.get("energy").getAsFloat(), 0)));


            dishDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // false selects the sports delete endpoint and wording in delDishItem.
                    delDishItem(joSports.get("id").getAsInt(), false);
                }
            });

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rows without sportsId cannot be edited, so tapping them does nothing.
                    if (joSports != null && joSports.has("sportsId")) {
                        updateSportsItem(joSports.get("sportsId").getAsInt(), joSports.get("duration").getAsInt(), joSports.get("id").getAsInt());
                    }

                }
            });

            recordSportPanel.addView(v);
        }
    }

    /**
     * Handles both kinds of deletion; isDishItem picks the endpoint, the dialog text and the
     * title.
     */
    private void delDishItem(final int id, final boolean isDishItem) {
        LsJudgeDialog dialog = new LsJudgeDialog(mContext, new LsJudgeDialog.JudgeListener() {

            @Override
            public void onclick(View v, boolean isConfirm) {
                if (isConfirm) {

                    showProgressDialog();

                    RequestParams params = new RequestParams();
                    params.put("id", id + "");
                    // The request is sent only after the user confirms; cancelling does nothing.
                    HttpUtil.post(params, isDishItem ? RequestCommand.REQUEST_RECORD_DELDISH : RequestCommand.REQUEST_RECORD_DELSPORTSRECORD,
                            new BaseListener() {
                                @Override
                                public void onError(String err) {
                                    closeProgressDialog();
                                    LsToast.show(mContext, err);
                                }

                                @Override
                                public void onComplete(String content) {
                                    closeProgressDialog();
                                    LsToast.show(mContext, "删除成功");
                                    // Refreshing reloads both the day lists and the month marks,
                                    // so a day left with no records can lose its mark.
                                    refreshView();
                                }
                            });
                }

            }
        });
        // The dialog text and title name the record type from the same flag as the endpoint.
        dialog.setContentText("确定删除本条" + (isDishItem ? "饮食" : "运动") + "记录信息？");
        dialog.setTitle("删除" + (isDishItem ? "饮食" : "运动") + "记录");
        dialog.setBtnText("取消", "确定");
        dialog.show();

    }

    /**
     * 修改记录
     *
     * @param dishId
     */
    private void updateDishItem(int dishId, final float eatWeight, final int recordId) {
        // First fetches the dish's full details so the edit dialog can show them.
        RequestParams params = new RequestParams();
        params.put("dish_id", dishId + "");
        showProgressDialog();
        HttpUtil.post(params, RequestCommand.REQUEST_APP_DISH_DETAIL,
                new BaseListener() {
                    @Override
                    public void onError(String err) {
                        closeProgressDialog();
                        LsToast.show(mContext, err);
                    }

                    @Override
                    public void onComplete(String content) {
                        closeProgressDialog();

                        try {
                            Gson gson = new Gson();
                            JsonObject jo = gson.fromJson(content, JsonObject.class);
                            // The recorded weight is added to the detail JSON so the dialog opens
                            // with the amount already eaten.
                            jo.addProperty("eatWeight", eatWeight);

                            final LsDishAddDialog dialogDishAdd = new LsDishAddDialog(mContext, gson.toJson(jo));
                            // The dialog is set to edit mode and does not add to the box, so
                            // confirming calls add below with the edited data.
                            dialogDishAdd.setAdd2BoxView(false);
                            dialogDishAdd.setEdit(true);
                            dialogDishAdd.setAddDishListener(new LsDishAddDialog.AddDishListener() {
                                @Override
                                public void cancel() {
                                }

                                @Override
                                public void add(Drawable image, int x, int y, int w, String data) { // 调用编辑接口
                                    Gson gson = new Gson();

                                    JsonObject jo = gson.fromJson(data, JsonObject.class);

                                    RequestParams params = new RequestParams();
                                    params.put("id", recordId + "");
                                    // Only the record id and the edited eatWeight are sent; the
                                    // dish itself is not changed.
                                    params.put("weight", jo.get("eatWeight").getAsString());
                                    showProgressDialog();
                                    HttpUtil.post(params, RequestCommand.REQUEST_RECORD_EDITDISHRECORD,
                                            new BaseListener() {
                                                @Override
                                                public void onError(String err) {
                                                    closeProgressDialog();
                                                    LsToast.show(mContext, err);
                                                }

                                                @Override
                                                public void onComplete(String content) {
                                                    closeProgressDialog();

                                                    //更新界面信息
                                                    refreshView();

                                                }
                                            });

                                }

                                @Override
                                public void detail(String data) {
                                    // The dialog is closed before the detail fragment opens.
                                    dialogDishAdd.dismiss();
                                    showDishDetail(data);
                                }
                            });

                            dialogDishAdd.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            LsToast.show(mContext, "系统错误：" + e.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * 修改记录
     *
     * @param sportsId
     */
    private void updateSportsItem(final int sportsId, final int duration, final int recordId) {
        RequestParams params = new RequestParams();
        // The catalog sport id is sent to fetch its info; the record id is only used in the save
        // request.
        params.put("id", sportsId + "");
        showProgressDialog();
        HttpUtil.post(params, RequestCommand.REQUEST_APP_SPORTS_GETSPORTSINFO,
                new BaseListener() {
                    @Override
                    public void onError(String err) {
                        closeProgressDialog();
                        LsToast.show(mContext, err);
                    }

                    @Override
                    public void onComplete(String content) {
                        closeProgressDialog();

                        try {
                            final Gson gson = new Gson();
                            JsonObject jo = gson.fromJson(content, JsonObject.class);
                            // curValue carries the recorded duration into the dialog as its
                            // starting value.
                            jo.addProperty("curValue", duration);

                            final LsSportAddDialog dialogSportsAdd = new LsSportAddDialog(mContext, gson.toJson(jo));
                            dialogSportsAdd.setAddDishListener(new LsSportAddDialog.AddDishListener() {
                                @Override
                                public void cancel() {
                                }

                                @Override
                                public void add(Drawable image, int x, int y, int w, String data) { // 调用编辑接口
                                    final JsonObject rsData = gson.fromJson(data, JsonObject.class);

                                    RequestParams params = new RequestParams();
                                    // The save request carries the selected day, the record id,
                                    // the sport and the new amount taken from the dialog's
                                    // curValue.
                                    params.put("date", StringUtil.getCalendar2Day(selectCal));
                                    params.put("id", recordId + "");
                                    params.put("sportsId", sportsId + "");
                                    params.put("num", rsData.get("curValue").getAsInt() + "");

                                    showProgressDialog();
                                    HttpUtil.post(params, RequestCommand.REQUEST_RECORD_SAVESPORTSRECORD,
                                            new BaseListener() {
                                                @Override
                                                public void onError(String err) {
                                                    closeProgressDialog();
                                                    LsToast.show(mContext, err);
                                                }

                                                @Override
                                                public void onComplete(String content) {
                                                    closeProgressDialog();

                                                    //更新界面信息
                                                    refreshView();

                                                }
                                            });

                                }

                            });

                            dialogSportsAdd.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            LsToast.show(mContext, "系统错误：" + e.getLocalizedMessage());
                        }
                    }
                });
    }


    public void showDishDetail(String data) {
        Frag_DishDetail frag = new Frag_DishDetail();
        Bundle bundle = new Bundle();
        // The detail fragment receives the dialog's JSON text under the key data.
        bundle.putString("data", data);
        frag.setArguments(bundle);
        showFrag(frag);
    }

    /**
     * Opens dish search for the selected day in the meal slot given by curType, with adding to the
     * box turned off.
     */
    private void showSearchFrag(int curType) {

        Frag_Search fragSearch = new Frag_Search();
        fragSearch.setSelectCal(selectCal);
        fragSearch.setAdd2BoxView(false);
        fragSearch.setCurType(curType);
        showFrag(fragSearch);
    }


    private void addWeight() {
        LsNumInputDialog valueInput = new LsNumInputDialog(mContext);
        // The dialog limits are set as given and decimals are allowed for the weight entry.
        valueInput.setValueExtent(110, 30);
        valueInput.setShowDecimal(true);
        valueInput.setOnWindowListener(new LsNumInputDialog.OnWindowClose() {
            @Override
            public void onWindowClose(boolean isConfirm, float value) {
                if (isConfirm) {
                    // The text is updated as soon as the dialog confirms, before the upload; the
                    // refresh after a successful upload overwrites it with the server value.
                    recordWeightText.setText(value + "kg");

                    // Weight goes through the same body-parameter endpoint as girth values, under
                    // the code passed here.
                    uploadBodyParams("10", value);
                }
            }
        });
        valueInput.show();
    }

    /**
     * Saves one body parameter for the selected day; selectCal must be set, since the date comes
     * from it.
     */
    private void uploadBodyParams(String code, float value) {
        showProgressDialog();
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("value", value + "");
        params.put("date", StringUtil.getCalendar2Day(selectCal));
        HttpUtil.post(params, RequestCommand.REQUEST_RECORD_SAVEBODYPARAM,
                new BaseListener() {
                    @Override
                    public void onError(String err) {
                        closeProgressDialog();
                        LsToast.show(mContext, err);
                    }

                    @Override
                    public void onComplete(String content) {
                        closeProgressDialog();
                        LsToast.show(mContext, "记录成功");
                        refreshView();
                    }
                });
    }


    /**
     * data is the measurements JSON and curCode picks the entry to preselect, or null for none.
     */
    private void addGirth(String data, String curCode) {
        final LsGirthDiaolog girthDialog = new LsGirthDiaolog(mContext, data);
        girthDialog.setCurCode(curCode);
        girthDialog.setAddGirthListener(new LsGirthDiaolog.AddGirthListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void add(String codeData, String valueData) {
                showProgressDialog();
                RequestParams params = new RequestParams();
                params.put("code", codeData);
                params.put("value", valueData);
                params.put("date", StringUtil.getCalendar2Day(selectCal));
                HttpUtil.post(params, RequestCommand.REQUEST_RECORD_SAVEBODYPARAM,
                        new BaseListener() {
                            @Override
                            public void onError(String err) {
                                closeProgressDialog();
                                LsToast.show(mContext, err);
                            }

                            @Override
                            public void onComplete(String content) {
                                closeProgressDialog();
                                // The dialog is dismissed only after a successful save, so on an
                                // error it stays open with the entered values.
                                girthDialog.dismiss();
                                refreshView();

                            }
                        });
            }
        });
        girthDialog.show();
    }

    /**
     * Deletes one girth record by id after confirmation, through its own endpoint.
     */
    private void delBodyParams(final int id) {
        LsJudgeDialog dialog = new LsJudgeDialog(mContext, new LsJudgeDialog.JudgeListener() {

            @Override
            public void onclick(View v, boolean isConfirm) {
                if (isConfirm) {

                    showProgressDialog();

                    RequestParams params = new RequestParams();
                    params.put("id", id + "");
                    HttpUtil.post(params, RequestCommand.REQUEST_RECORD_DELBODYPARAM,
                            new BaseListener() {
                                @Override
                                public void onError(String err) {
                                    closeProgressDialog();
                                    LsToast.show(mContext, err);
                                }

                                @Override
                                public void onComplete(String content) {
                                    closeProgressDialog();
                                    LsToast.show(mContext, "删除成功");
                                    refreshView();
                                }
                            });
                }

            }
        });
        dialog.setContentText("确定删除本条记录信息？");
        dialog.setTitle("删除围度记录");
        dialog.setBtnText("取消", "确定");
        dialog.show();
    }

    /**
     * Measurements JSON from the last day load; null until the first load completes.
     */
    private String girthData;

}
