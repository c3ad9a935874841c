/*
 * Draws labels from a PickerAdapter around the view's centre, with the selected one in the middle,
 * and moves selectedIndex while the finger drags. moveLen is the drag offset. Each time it passes
 * half a row the index steps and the offset is rebased, so the labels move without a jump. A tap
 * without a drag jumps to the tapped row. On lift or cancel the offset returns to 0, and the
 * listener fires only if the index differs from the one at ACTION_DOWN.
 */
package com.lorvatro.view.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滚轮选择器：选中项居中显示，上下拖动切换，点上下的项直接选中它，松手时回调 onSelect
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(int index, String text);
	}

	/**
	 * 同时显示的行数
	 */
	private static final int SHOW_COUNT = 5;

	private PickerAdapter adapter;
	private int selectedIndex;
	private onSelectListener mSelectListener;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int selectColor = Color.rgb(0x33, 0x33, 0x33);
	private int normalColor = Color.rgb(0x99, 0x99, 0x99);

	/**
	 * 拖动中的偏移，向下为正
	 */
	private float moveLen;
	private float downY;
	private float lastY;
	private int downIndex;
	private boolean isMoved;

	public PickerView(Context context) {
		super(context);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 换列表时保留选中序号；新列表较短时选中末项，并回调 onSelect
	 */
	public void setAdapter(PickerAdapter adapter) {
		this.adapter = adapter;
		int old = selectedIndex;
		setSelected(selectedIndex);
		if (selectedIndex != old && mSelectListener != null)
			mSelectListener.onSelect(selectedIndex, getSelectedItem());
	}

	public void setSelected(int index) {
		if (index > getSize() - 1)
			index = getSize() - 1;
		selectedIndex = index < 0 ? 0 : index;
		moveLen = 0;
		invalidate();
	}

	public int getSize() {
		return adapter == null ? 0 : adapter.getLength();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public String getSelectedItem() {
		return adapter == null ? null : adapter.getItem(selectedIndex);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	private float getItemHeight() {
		// A 500 px view gives 100 px rows.
		return (float) getHeight() / SHOW_COUNT;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getItemHeight();
		if (getSize() == 0 || itemHeight <= 0)
			return;
		paint.setTextAlign(Paint.Align.CENTER);
		float centerY = getHeight() / 2f;
		// One extra row is drawn past each edge, so a label sliding in during a drag is already
		// there.
		for (int i = -SHOW_COUNT / 2 - 1; i <= SHOW_COUNT / 2 + 1; i++) {
			int index = selectedIndex + i;
			if (index < 0 || index >= getSize())
				continue;
			float y = centerY + i * itemHeight + moveLen;
			// 离中心越远字越小越淡
			float scale = 1 - Math.min(Math.abs(y - centerY) / (getHeight() / 2f), 1);
			paint.setTextSize(itemHeight * (0.3f + 0.25f * scale));
			paint.setColor(i == 0 ? selectColor : normalColor);
			paint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float itemHeight = getItemHeight();
		if (getSize() == 0 || itemHeight <= 0)
			return super.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			downY = lastY = event.getY();
			downIndex = selectedIndex;
			isMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				isMoved = true;
			// Example with 100 px rows: a drag to moveLen 60 steps the index down by one and
			// leaves moveLen at -40.
			moveLen += event.getY() - lastY;
			lastY = event.getY();
			// 拖过半行即换到相邻项
			while (moveLen > itemHeight / 2 && selectedIndex > 0) {
				selectedIndex--;
				moveLen -= itemHeight;
			}
			while (moveLen < -itemHeight / 2 && selectedIndex < getSize() - 1) {
				selectedIndex++;
				moveLen += itemHeight;
			}
			// At either end the index cannot step, so the offset stops at half a row.
			moveLen = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, moveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (!isMoved) {
				// 点击：选中所点的那一行
				int offset = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
				selectedIndex = Math.max(0, Math.min(getSize() - 1, selectedIndex + offset));
			}
			// 松手：回到整行位置
		case MotionEvent.ACTION_CANCEL:
			// ACTION_UP falls through to here to snap back and report.
			moveLen = 0;
			invalidate();
			if (selectedIndex != downIndex && mSelectListener != null)
				mSelectListener.onSelect(selectedIndex, getSelectedItem());
			break;
		}
		// Always consumes the event, so the MOVE and UP of the gesture keep arriving here.
		return true;
	}
}
