/*
 * A LinearLayout holding a row's LsCalendarCell children, possibly mixed with other views, plus a
 * row number set from outside. getListCells gathers only the cell children. As it does, it tags
 * each cell under R.id.CELLID, so the tags match the child order of the last call.
 */
package com.lorvatro.view.lscalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorvatro.jn100.lemeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A week row of LsCalendarView: its day cells, each tagged with its position among the cells, and
 * the row's index in the calendar. The twin of LsCalendarContentRow for LsCalendarCell.
 */
public class LsCalendarRow extends LinearLayout
{
	private int rowid;

	public LsCalendarRow(Context context)
	{
		this(context, null);
	}

	public LsCalendarRow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The cells in child order, read afresh on each call so that it always matches the children.
	 */
	public List<LsCalendarCell> getListCells()
	{
		List<LsCalendarCell> listCells = new ArrayList<LsCalendarCell>();
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i) instanceof LsCalendarCell)
			{
				LsCalendarCell cell = (LsCalendarCell) getChildAt(i);
				// The index counts cells only. With another view between the first and second
				// cell, the second cell still gets tag 1.
				cell.setTag(R.id.CELLID, listCells.size());
				listCells.add(cell);
			}
		}
		return listCells;
	}

	public int getRowid()
	{
		return rowid;
	}

	public void setRowid(int rowid)
	{
		this.rowid = rowid;
	}
}
