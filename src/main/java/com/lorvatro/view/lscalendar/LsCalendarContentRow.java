/*
 * A horizontal row container keeps a list of its LsCalendarContentCell children, rebuilt whenever
 * a layout pass reports a changed size or position. Each cell is tagged with its child index,
 * which also counts any children that are not cells.
 */
package com.lorvatro.view.lscalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorvatro.jn100.lemeng.R;

import java.util.ArrayList;
import java.util.List;

public class LsCalendarContentRow extends LinearLayout
{
	private List<LsCalendarContentCell> listCells = new ArrayList<LsCalendarContentCell>();

	public LsCalendarContentRow(Context context)
	{
		this(context, null);
	}

	public LsCalendarContentRow(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public LsCalendarContentRow(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		if (changed)
		{
			initCells();
		}
	}

	private void initCells()
	{
		// Clears whatever list is set, including one passed to setListCells.
		listCells.clear();
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i) instanceof LsCalendarContentCell)
			{
				LsCalendarContentCell cell = (LsCalendarContentCell) getChildAt(i);
				// The tag is the child index i, not the position in listCells.
				cell.setTag(R.id.CELLID, i);
				listCells.add(cell);
			}
		}
	}

	public List<LsCalendarContentCell> getListCells()
	{
		return listCells;
	}

	public void setListCells(List<LsCalendarContentCell> listCells)
	{
		this.listCells = listCells;
	}
}
