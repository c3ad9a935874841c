/*
 * Builds one ImageView per star from the RatingBar styleable attributes. showRating gives the
 * first rating stars the fill image and the rest the empty one. A click sets the rating to the
 * star's child index plus one, redraws and reports the value. The rating starts at 0, so every
 * star is empty after construction.
 */
package com.lorvatro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvatro.jn100.lemeng.R;

/**
 * 星级评分：一排 starCount 颗星，点第 n 颗得 n 分
 */
public class MyRatingBar extends LinearLayout implements View.OnClickListener {

	public interface OnRatingChangeListener {
		void onRatingChange(int ratingCount);
	}

	private OnRatingChangeListener onRatingChangeListener;
	private int starEmpty;
	private int starFill;
	private int rating;

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// All values are copied out before recycle releases the TypedArray.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
		int size = a.getDimensionPixelSize(R.styleable.RatingBar_starImageSize,
				LayoutParams.WRAP_CONTENT);
		int count = a.getInteger(R.styleable.RatingBar_starCount, 5);
		starEmpty = a.getResourceId(R.styleable.RatingBar_starEmpty, 0);
		starFill = a.getResourceId(R.styleable.RatingBar_starFill, 0);
		boolean clickable = a.getBoolean(R.styleable.RatingBar_clickable, true);
		a.recycle();

		for (int i = 0; i < count; i++) {
			ImageView star = new ImageView(context);
			star.setLayoutParams(new LayoutParams(size, size));
			// With clickable false no star listens, so the rating stays 0.
			if (clickable)
				star.setOnClickListener(this);
			addView(star);
		}
		showRating();
	}

	@Override
	public void onClick(View v) {
		// Example: a tap on the third star gives 3, and tapping it again keeps 3.
		rating = indexOfChild(v) + 1;
		showRating();
		if (onRatingChangeListener != null)
			onRatingChangeListener.onRatingChange(rating);
	}

	private void showRating() {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i < rating ? starFill : starEmpty);
		}
	}

	public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
		this.onRatingChangeListener = onRatingChangeListener;
	}
}
