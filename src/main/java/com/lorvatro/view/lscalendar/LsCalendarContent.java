/*
 * Lays out rows of content cells, one LsCalendarContentRow per child, and expands one column of
 * cells across all rows. When the layout changes, initRows tags each cell with its row number,
 * routes its clicks here and resets it, and then drawDate colours the selected column row by row.
 * showRecord animates that column's weight from 1.0 to 4.5 over 500 ms and, once done, reveals its
 * cells row by row; hideRecord runs the reverse and restores the last opened column's colours.
 * Clicks reach OnCellContentClickListener only from cells in the column held by onClickCellid.
 */
package com.lorvatro.view.lscalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.lorvatro.jn100.lemeng.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class LsCalendarContent extends LinearLayout implements View.OnClickListener {
	private OnCellContentClickListener cellContentOnClick;

	private int bigType;

	private boolean isOpen;

	private LsCalendarContentCell.ContentCellCellWhatOnclick mCellOnclickListener;
	private List<LsCalendarContentRow> listRows = new ArrayList<LsCalendarContentRow>();
	private List<LsCalendarContentCell> listCell = new ArrayList<LsCalendarContentCell>();

	/**
	 * Column index used by initRows, drawDate and onClick; it must be below every row's cell
	 * count.
	 */
	public int onClickCellid;
	/**
	 * -1 means no column has finished opening yet, so closing has no colours to reset.
	 */
	public int lastOnClickCellid = -1;

	private int cellContentBg = getResources()
			.getColor(R.color.cell_content_bg);

	public Object data;

	public LsCalendarContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LsCalendarContent(Context context) {
		this(context, null);
	}

	public LsCalendarContent(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {
			initRows();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	/**
	 * 刷新视图
	 */
	public void refreshView() {
		for (int i = 0; i < getChildCount(); i++) {
			LsCalendarContentRow row = (LsCalendarContentRow) getChildAt(i);
			List<LsCalendarContentCell> listCells = row.getListCells();
			for (LsCalendarContentCell cell : listCells) {
				cell.refresh();
			}
		}
	}

	/**
	 * Every child must be an LsCalendarContentRow or the cast throws; row numbers follow child
	 * order and are stored both as each cell's ROWID tag and as the row's tag.
	 */
	private void initRows() {
		listRows.clear();

		int rowNo = 0;
		for (int i = 0; i < getChildCount(); i++, rowNo++) {
			LsCalendarContentRow row = (LsCalendarContentRow) getChildAt(i);
			List<LsCalendarContentCell> listCells = row.getListCells();
			for (LsCalendarContentCell cell : listCells) {
				cell.setTag(R.id.ROWID, rowNo);
				cell.setOnClickListener(this);
				cell.setmCellOnclickListener(mCellOnclickListener);
				cell.setmColor(getResources().getColor(
						R.color.cell_content_bg));
				cell.data = data;
				cell.isBigRow = false;
				// Each cell is emptied and returned to the plain background before drawDate marks
				// the selected column.
				cell.removeAllViews();
			}
			row.setTag(rowNo);
			listRows.add(row);
		}

		drawDate(onClickCellid);
	}

	public void toBig(int cellid) {
		for (int i = 0; i < listRows.size(); i++) {
			List<LsCalendarContentCell> listCells = listRows.get(i)
					.getListCells();

			// Uses the same column index in every row, so a cellid past any row's size throws
			// IndexOutOfBoundsException.
			LsCalendarContentCell cell = listCells.get(cellid);
			cell.toBig();
		}
	}

	public void toBig(int cellid, float scale) {
		for (int i = 0; i < listRows.size(); i++) {
			List<LsCalendarContentCell> listCells = listRows.get(i)
					.getListCells();

			LsCalendarContentCell cell = listCells.get(cellid);
			cell.toBig(scale);
		}
	}

	public void toNormal() {
	}

	@Override
	public void onClick(View v) {
		// Both tags must hold Integers; ROWID is set in initRows, and a missing tag makes the
		// unboxing throw.
		int rowid = (Integer) v.getTag(R.id.ROWID);
		int cellid = (Integer) v.getTag(R.id.CELLID);

		if (cellid == onClickCellid && cellContentOnClick != null) {
			cellContentOnClick.onClick(v, rowid);
		}

	}

	/**
	 * Sets isOpen without checking it, so a second call animates open again, while hideRecord
	 * animates only while open.
	 */
	public void showRecord(int onClickCellid, Object data) {
		changeContentHeight(true, onClickCellid);
		isOpen = true;
	}

	public void hideRecord(int onClickCellid) {

		if (isOpen) {
			changeContentHeight(false, onClickCellid);
			isOpen = false;
		}
	}

	/**
	 * The row's order picks the colour and content: rows 0 to 2 get showType 0 with dish types 0,
	 * 1 and 2, and rows 3, 4 and 5 get showType 1, 2 and 3. A seventh or later row is only marked
	 * as big and keeps its colour.
	 */
	public void drawDate(int onClickCellid) {
		int i = 0;
		for (LsCalendarContentRow row : listRows) {
			LsCalendarContentCell cell = row.getListCells().get(onClickCellid);

			cell.isBigRow = true;
			switch (i) {
			case 0:
				cell.setmColor(getResources().getColor(
						R.color.cell_content_select0));
				cell.showType=0;
				cell.setDishType(0);
				break;

			case 1:
				cell.setmColor(getResources().getColor(
						R.color.cell_content_select1));
				cell.showType=0;
				cell.setDishType(1);
				break;
			case 2:
				cell.setmColor(getResources().getColor(
						R.color.cell_content_select2));
				cell.showType=0;
				cell.setDishType(2);
				break;

			case 3:
				cell.setmColor(getResources().getColor(
						R.color.cell_content_select3));
				cell.showType=1;
				break;
			case 4:
				cell.setmColor(getResources().getColor(
						R.color.cell_content_select4));
				cell.showType=2;
				break;
			case 5:
				cell.setmColor(getResources().getColor(
						R.color.cell_content_select5));
				cell.showType=3;
				break;
			}
			i++;
		}
	}


	private void changeContentHeight(final boolean isOpen,
			final int onClickCellid) {
		toNormal();
		ValueAnimator animator;
		if (isOpen) {
			// Each frame passes the animated value to toBig as the column's weight; with the
			// default interpolator the value at the 250 ms midpoint is 2.75, against weight 1 for
			// the other cells.
			animator = ValueAnimator.ofFloat(1.0f, 4.5f).setDuration(500);
		} else {
			animator = ValueAnimator.ofFloat(4.5f, 1.0f).setDuration(500);
		}

		animator.start();

		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// After opening, the clicked column's cell from every row is collected and handed
				// to startShowContentCell, and the column is remembered for the later close.
				if (isOpen) {
					listCell.clear();
					for (LsCalendarContentRow row : listRows) {
						LsCalendarContentCell cell = row.getListCells().get(
								onClickCellid);
						listCell.add(cell);

						startShowContentCell();
					}
					lastOnClickCellid = onClickCellid;
				} else {
					// After closing, the previously opened column goes back to the plain content
					// background and loses its reveal animation; the final update frame has
					// already set its weight back to 1.0.
					toNormal();
					if (lastOnClickCellid != -1) {
						for (LsCalendarContentRow row : listRows) {
							LsCalendarContentCell cell = row.getListCells()
									.get(lastOnClickCellid);
							cell.setBackgroundColor(cellContentBg);
							cell.setmColor(cellContentBg);
							cell.setAnimation(null);
						}
					}
				}
			}
		});

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float scale = (Float) valueAnimator.getAnimatedValue();
				toBig(onClickCellid, scale);
			}
		});
	}

	public void startShowContentCell() {

		for (int i = 0; i < listCell.size(); i++) {
			final LsCalendarContentCell cell = listCell.get(i);
			// Staggered reveal: row i's cell starts at (i+1)*50 ms and runs 100 ms, so row 0 draws
			// at 150 ms and row 5 at 400 ms. Alpha 1 to 1 shows no change; the animation only
			// times the showContent call.
			int afterTime = (i + 1) * 50;
			AlphaAnimation anim = new AlphaAnimation(1, 1);
			anim.setInterpolator(getContext(),
					android.R.anim.accelerate_interpolator);
			anim.setDuration(100);
			anim.setStartOffset(afterTime);

			cell.startAnimation(anim);

			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					cell.showContent();
				}
			});

		}
	}

	public OnCellContentClickListener getCellContentOnClick() {
		return cellContentOnClick;
	}

	public void setCellContentOnClick(
			OnCellContentClickListener cellContentOnClick) {
		this.cellContentOnClick = cellContentOnClick;
	}

	/**
	 * Receives the clicked cell view and its row number from the ROWID tag.
	 */
	public interface OnCellContentClickListener {
		void onClick(View v, int rowid);
	}

	public int getBigType() {
		return bigType;
	}

	public void setBigType(int bigType) {
		this.bigType = bigType;
	}

	public LsCalendarContentCell.ContentCellCellWhatOnclick getmCellOnclickListener() {
		return mCellOnclickListener;
	}

	public void setmCellOnclickListener(
			LsCalendarContentCell.ContentCellCellWhatOnclick mCellOnclickListener) {
		this.mCellOnclickListener = mCellOnclickListener;
	}

}
