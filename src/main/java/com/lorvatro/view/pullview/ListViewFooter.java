/*
 * Builds a load-more footer in code: a full-width gray horizontal row holding a small progress
 * spinner followed by a text label. setState picks spinner visibility and label text for one of
 * four state constants, while hide, show and setVisibleHeight resize the inner row through its
 * layout params so the footer can collapse without leaving the layout. footerHeight is captured
 * once, right after the views are built, for callers that need the expanded size.
 */
package com.lorvatro.view.pullview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvatro.jn100.lemeng.R;
import com.ixrelix.core.utils.LsViewUtil;

public class ListViewFooter extends LinearLayout {

	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	public final static int STATE_NO = 3;
	public final static int STATE_EMPTY = 4;
	private Context mContext;

	private LinearLayout footerView;
	private TextView footerTextView;

	public int getFooterHeight() {
		return footerHeight;
	}

	// 底部视图的高度
	private int footerHeight;
	private ProgressBar footerProgressBar;

	public ListViewFooter(Context context) {
		super(context);
		initView(context);
	}
	public ListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		// Unlike the one-argument constructor, this one sets the ready text straight away.
		setState(STATE_READY);
	}

	/**
	 * Any value other than the four constants still makes the row visible but leaves the label and
	 * spinner as they were.
	 */
	public void setState(int state) {
		footerView.setVisibility(View.VISIBLE);
		if (state == STATE_READY) {
			footerTextView.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.GONE);
			footerTextView.setText(R.string.listview_footer_load_more);
		} else if (state == STATE_LOADING) {
			footerTextView.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.VISIBLE);
			footerTextView.setText(R.string.listview_footer_loading);
		}else if (state == STATE_NO) {
			footerTextView.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.GONE);
			footerTextView.setText(R.string.listview_footer_all_geted);
		}else if(state == STATE_EMPTY) {
			// For STATE_EMPTY both children are hidden, leaving only the padded gray row.
			footerTextView.setVisibility(View.GONE);
			footerProgressBar.setVisibility(View.GONE);
			footerTextView.setText(R.string.listview_footer_no_data);
		}
	}

	/**
	 * Returns the requested layout height, not a measured one: after show() this is the negative
	 * WRAP_CONTENT constant, and after hide() it is 0.
	 */
	public int getVisibleHeight() {
		LayoutParams lp = (LayoutParams) footerView.getLayoutParams();
		return lp.height;
	}

	/**
	 * Sets the height to 0 instead of using GONE, so the view keeps its slot and can be regrown
	 * with setVisibleHeight.
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams) footerView.getLayoutParams();
		lp.height = 0;
		footerView.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) footerView.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		footerView.setLayoutParams(lp);
	}

	private void initView(Context context) {
		mContext = context;
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);
		// setBackgroundColor is overridden below to paint footerView, so this call must follow its
		// creation; setTextColor likewise needs footerTextView to exist first.
		setBackgroundColor(Color.rgb(225, 225, 225));

		footerTextView = new TextView(context);
		footerTextView.setGravity(Gravity.CENTER_VERTICAL);
		setTextColor(Color.rgb(107, 107, 107));
		footerTextView.setTextSize(15);
		footerTextView.setMinimumHeight(60);

		footerView.setPadding(0, 5, 0, 5);
		
		footerProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyle);
		footerProgressBar.setVisibility(View.GONE);
		LinearLayout.LayoutParams progressParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER;
		// These sizes are in pixels, whereas setTextSize(15) above uses scaled pixels.
		progressParams.width = 50;
		progressParams.height = 50;
		progressParams.rightMargin = 10;
		
		footerView.addView(footerProgressBar,progressParams);

		LinearLayout.LayoutParams textParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		footerView.addView(footerTextView,textParams);
		
		LinearLayout.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(footerView, layoutParams);
		
		LsViewUtil.measureView(this) ;
		// Read once here; later hide or setVisibleHeight calls do not update it.
		footerHeight = getMeasuredHeight();
	}

	public void setTextColor(int color){
		footerTextView.setTextColor(color);
	}
	@Override
	public void setBackgroundColor(int color){
		footerView.setBackgroundColor(color);
	}

	public ProgressBar getFooterProgressBar() {
		return footerProgressBar;
	}

	public void setFooterProgressBar(ProgressBar footerProgressBar) {
		this.footerProgressBar = footerProgressBar;
	}

	public void setVisibleHeight(int height) {
		// Clamping matters because -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants, so a
		// height of -2 would expand the row instead of collapsing it.
		if (height < 0)
			height = 0;

		LayoutParams lp = (LayoutParams) footerView.getLayoutParams();
		lp.height = height;

		footerView.setLayoutParams(lp);
	}
}
