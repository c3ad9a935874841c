/*
 * Draws one day cell of the calendar: a centred day label plus a small record marker pinned to the
 * top-right corner. The selected, today, out-of-date and has-record flags are plain fields set by
 * the setters, and they only take visual effect in onDraw, which picks the text size, text colour,
 * background and marker visibility from them. toBig and toNormal change the cell's LinearLayout
 * weight, so the cell must sit in a LinearLayout.
 */
package com.lorvatro.view.lscalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.view.LsTextView;
import com.ixrelix.core.utils.LsUtil;
import com.ixrelix.core.utils.StringUtil;

import java.util.Calendar;

public class LsCalendarCell extends RelativeLayout {
	// 这个颜色是背景色
	private int mColor = Color.WHITE;
	private Drawable mRecordDrawable;
	private int normalTextColor;
	private int normalTextColorOutDate;
	private int selectTextColor;
	private int todayTextColor;
	private boolean selected = false;
	private boolean isToday = false;
	private boolean outDate = false;
	private boolean hasRecord=false;

	public Calendar cal;

	private ImageView img;
	private LsTextView text;

	public LsCalendarCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LsCalendarCell(Context context) {
		this(context, null);
	}

	public LsCalendarCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (StringUtil.isAllNumber(text.getText().toString())) {
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		} else {
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

		}
		TextPaint textPaint = text.getPaint();
		textPaint.setFakeBoldText(false);

		// The label's parent is this cell, so the later background call wins: in this branch the
		// today colour replaces mColor, while in the next branch mColor replaces the parent
		// colour; marker visibility is left as it was here.
		if (isToday&&!selected) {
			setBackgroundColor(mColor);

			text.setTextColor(todayTextColor);

			View v = (View) text.getParent();
			v.setBackgroundColor(getResources().getColor(R.color.cell_bg_today));


		} else if(!selected) {
			if (isToday) {
				View v = (View) text.getParent();
				v.setBackgroundColor(getResources().getColor(
						R.color.cell_bg_today));
			} else {
				View v = (View) text.getParent();
				v.setBackgroundColor(getResources()
						.getColor(R.color.cell_bg));
			}
			setBackgroundColor(mColor);
			if (outDate) {
				text.setTextColor(normalTextColorOutDate);
			} else {
				text.setTextColor(normalTextColor);
			}
			

			// The marker shows only for a day that has a record and is not out of date.
			if (hasRecord&&!outDate) {
				img.setVisibility(View.VISIBLE);

			} else {
				img.setVisibility(View.GONE);

			}
		} else {
			// A selected cell keeps whatever background it already had and always hides the
			// marker.
			text.setTextColor(selectTextColor);
			text.setGravity(Gravity.CENTER);
			img.setVisibility(View.GONE);
		}

		super.onDraw(canvas);
	}

	/**
	 * Builds both children in code; the label is centred and the marker sits top-right with 3dip
	 * margins, and the text colours fixed here have no setters.
	 */
	public void init() {
		normalTextColor = Color.rgb(00, 00, 00);
		selectTextColor = Color.rgb(225, 225, 225);
		todayTextColor = Color.rgb(00, 00, 00);
		normalTextColorOutDate = Color.rgb(204, 204, 204);

		text = new LsTextView(getContext(), true);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(text, textParams);

		img = new ImageView(getContext());

		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		imgParams.rightMargin = LsUtil.dip2px(getContext(), 3);
		imgParams.topMargin = LsUtil.dip2px(getContext(), 3);
		addView(img, imgParams);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public void toBig() {
		// Weight 2 against the default 1 of the other cells gives this cell twice their share of
		// spare row space; the cast fails unless the parent is a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		lp.weight = 2;
		setLayoutParams(lp);
	}

	public void toBig(float weight) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		lp.weight = weight;
		setLayoutParams(lp);
	}

	public void toNormal() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		lp.weight = 1;
		setLayoutParams(lp);
	}

	public void rebackColor() {
		setBackgroundColor(mColor);
		text.setBackgroundDrawable(null);
	}

	/**
	 * Each call also loads the record drawable into the marker; whether the marker is visible is
	 * set by setHasRecord and then by onDraw.
	 */
	public void setText(String text) {
		StringUtil.isAllNumber(text);
		this.text.setText(text);
		mRecordDrawable = getResources().getDrawable(
				com.ixrelix.core.R.drawable.record_has_data);

		img.setImageDrawable(mRecordDrawable);
	}

	public TextView getText() {
		return text;
	}


	/**
	 * Shows the marker at once regardless of outDate; the next onDraw of an unselected, non-today
	 * cell hides it again for an out-of-date day.
	 */
	public void setHasRecord(boolean hasRecord) {
		this.hasRecord = hasRecord;
		if (hasRecord) {
			img.setVisibility(View.VISIBLE);
		}else{
			img.setVisibility(View.GONE);
		}
	}

	public int getmColor() {
		return mColor;
	}

	public void setmColor(int mColor) {
		this.mColor = mColor;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Keeps the selection only in this class's field without calling super, and requests no
	 * redraw, so onDraw picks it up on the next invalidate.
	 */
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ImageView getImg() {
		return img;
	}

	public void setImg(ImageView img) {
		this.img = img;
	}

	public boolean isToday() {
		return isToday;
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
	}

	public boolean isOutDate() {
		return outDate;
	}

	public void setOutDate(boolean outDate) {
		this.outDate = outDate;
	}
	
	
}
