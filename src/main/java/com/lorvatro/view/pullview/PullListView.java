/*
 * A ListView whose onTouchEvent drives a pull-down header and a load-more footer. The header is a
 * wrapper holding headerContent, whose layout height is changed directly during a drag. That
 * height is compared against headerHeight, measured once in the constructor. The flags refreshing
 * and loading each block their own trigger until stopRefresh or stopLoadMore clears them, so the
 * listener gets one call per cycle.
 */
package com.lorvatro.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvatro.jn100.lemeng.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的列表。位置0是刷新头（列表项位置比数据下标大1），列表末尾是 ListViewFooter。
 * 在顶部下拉超过刷新头高度后松手回调 onRefresh，直到 stopRefresh；
 * 在底部上拉或点击底部回调 onLoadMore，直到 stopLoadMore。
 */
public class PullListView extends ListView implements View.OnClickListener {

	/**
	 * 下拉距离与刷新头增高的比例
	 */
	private static final float PULL_RATE = 1.8f;

	private OnListViewListener mListViewListener;

	private LinearLayout headerContent;
	private TextView headerText;
	private TextView headerTime;
	/**
	 * 刷新头完整显示时的高度
	 */
	private int headerHeight;
	private ListViewFooter footerView;

	private boolean refreshing;
	private boolean loading;
	private boolean pullLoadEnable;
	private float lastY;
	private float downY;

	public PullListView(Context context) {
		this(context, null);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.BOTTOM);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setText(R.string.listview_header_pull_refresh);
		headerText.setPadding(0, 20, 0, 0);
		headerContent.addView(headerText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerTime = new TextView(context);
		headerTime.setGravity(Gravity.CENTER);
		headerTime.setPadding(0, 0, 0, 20);
		headerContent.addView(headerTime, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Measuring unconstrained gives the header's natural height before any layout.
		headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerContent.getMeasuredHeight();
		// With height 0 the header stays hidden until a pull grows it.
		header.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so the header does not act as a list item.
		addHeaderView(header, null, false);

		footerView = new ListViewFooter(context);
		footerView.setOnClickListener(this);
		addFooterView(footerView, null, false);
		// Shows the footer in its ready state from the start.
		setPullLoadEnable(true);
	}

	public void setOnListViewListener(OnListViewListener listener) {
		mListViewListener = listener;
	}

	private int getHeaderVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(float height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Pushing up past zero is clamped to 0.
		lp.height = (int) Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || dy > 0)) {
				// Example: a 180 px downward drag grows the header by 100 px.
				setHeaderVisibleHeight(getHeaderVisibleHeight() + dy / PULL_RATE);
				headerText.setText(getHeaderVisibleHeight() > headerHeight
						? R.string.listview_header_release_refresh
						: R.string.listview_header_pull_refresh);
				// Consuming the move keeps the list from scrolling while the header resizes.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released past full height, a refresh starts and the header settles at full height.
			// Released short of it, the header collapses.
			if (!refreshing && getHeaderVisibleHeight() > headerHeight) {
				refreshing = true;
				setHeaderVisibleHeight(headerHeight);
				headerText.setText(R.string.listview_header_refreshing);
				if (mListViewListener != null)
					mListViewListener.onRefresh();
			} else if (!refreshing) {
				setHeaderVisibleHeight(0);
			}
			// A gesture that ends higher than it began, with the last position (the footer)
			// visible, starts loading. getCount includes the header and the footer.
			if (ev.getRawY() < downY && getLastVisiblePosition() == getCount() - 1)
				startLoadMore();
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		startLoadMore();
	}

	private void startLoadMore() {
		// While disabled or already loading, pulls and footer clicks are ignored until
		// stopLoadMore.
		if (!pullLoadEnable || loading)
			return;
		loading = true;
		footerView.setState(ListViewFooter.STATE_LOADING);
		if (mListViewListener != null)
			mListViewListener.onLoadMore();
	}

	public void stopRefresh() {
		// The time is updated only for a refresh that was running; the header is hidden either
		// way.
		if (refreshing) {
			refreshing = false;
			headerTime.setText(getResources().getString(R.string.listview_header_last_time)
					+ new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
		}
		setHeaderVisibleHeight(0);
		headerText.setText(R.string.listview_header_pull_refresh);
	}

	/**
	 * @param hasMore false 表示没有更多数据
	 */
	public void stopLoadMore(boolean hasMore) {
		loading = false;
		footerView.setState(hasMore ? ListViewFooter.STATE_READY : ListViewFooter.STATE_NO);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			footerView.show();
			footerView.setState(ListViewFooter.STATE_READY);
		} else {
			footerView.hide();
		}
	}
}
