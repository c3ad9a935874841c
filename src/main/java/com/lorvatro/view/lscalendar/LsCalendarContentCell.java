/*
 * A calendar cell view inflates one content layout holding four panels (meal, body weight, body
 * composition, sports) and, when it is a big row, shows the panel picked by showType. It fills
 * that panel from the LsRecordData found in the record of data. Callers set data, isBigRow,
 * showType and the meal index, then call showContent once to attach the content; refresh later
 * rewrites only the values. Panel buttons report clicks through the registered callback with a
 * code from 0 to 3. The background colour mColor is reapplied at every layout pass.
 */
package com.lorvatro.view.lscalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvatro.jn100.lemeng.R;
import com.ixrelix.core.utils.StringUtil;

public class LsCalendarContentCell extends LinearLayout
{

	/**
	 * Receives panel button clicks; what is 0 for weight add, 1 for weight chart, 2 for body add
	 * and 3 for body chart.
	 */
	public interface ContentCellCellWhatOnclick
	{

		void contentCellOnClick(View v, int what);
	}

	private Context mContext;

	/**
	 * Read only through getRecordData; anything other than an LsCalendarData whose record is an
	 * LsRecordData makes every panel show zeros.
	 */
	public Object data;

	/**
	 * refresh and showContent do nothing unless this is true.
	 */
	public boolean isBigRow = false;
	// 0,饮食,1，体重，2，身体成分，3，运动
	public int showType = 0;

	private LayoutInflater inflater;
	private int itemViewResource;

	// 子布局
	private LinearLayout cellContent;

	public RelativeLayout layoutDish, layoutWeight, layoutPart, layoutSports;

	// 饮食
	private TextView dishType, dishWeight, dishCal;
	// 体重
	private TextView weightValue;

	private ImageView weightAdd, weightChart;
	// 身体成分
	private TextView bodyName, bodyValue;

	private ImageView bodyLast, bodyNext, bodyAdd, bodyChart;
	// 运动
	private TextView sportValue;

	/**
	 * Applied in onLayout, so a new value from setmColor shows at the next layout pass.
	 */
	private int mColor = Color.WHITE;

	/**
	 * Used modulo 3, so 4 selects lunch; a negative value gives a negative remainder, matches no
	 * meal and leaves the label unchanged.
	 */
	private int mealIndex = 0;

	/**
	 * Overwritten by each init method with the record current at that moment.
	 */
	private LsRecordData recordData;

	private ContentCellCellWhatOnclick mCellOnclickListener;

	public LsCalendarContentCell(Context context)
	{
		this(context, null);
	}

	public LsCalendarContentCell(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public LsCalendarContentCell(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);

		mContext = context;
		if (cellContent == null)
		{
			inflater = LayoutInflater.from(mContext);
			itemViewResource = R.layout.ls_calendar_content_cell;
			// With a null root the inflated root's own layout attributes are not applied; the cell
			// adds it later in showContent.
			cellContent = (LinearLayout) (inflater.inflate(
					itemViewResource, null));

			// Panels are taken by child position, so the layout must keep the order meal, weight,
			// body composition, sports.
			layoutDish = (RelativeLayout) cellContent.getChildAt(0);
			layoutWeight = (RelativeLayout) cellContent.getChildAt(1);
			layoutPart = (RelativeLayout) cellContent.getChildAt(2);
			layoutSports = (RelativeLayout) cellContent.getChildAt(3);

			// 子View
			dishType = (TextView) layoutDish
					.findViewById(R.id.cell_content_dish_t);
			dishWeight = (TextView) layoutDish
					.findViewById(R.id.cell_content_dish_g);
			dishCal = (TextView) layoutDish
					.findViewById(R.id.cell_content_dish_k);

			weightValue = (TextView) layoutWeight
					.findViewById(R.id.cell_content_weight_g);
			weightAdd = (ImageView) layoutWeight
					.findViewById(R.id.cell_content_weight_p);
			weightChart = (ImageView) layoutWeight
					.findViewById(R.id.cell_content_weight_c);

			bodyName = (TextView) layoutPart
					.findViewById(R.id.cell_content_part_name);
			bodyValue = (TextView) layoutPart
					.findViewById(R.id.cell_content_part_g);
			bodyLast = (ImageView) layoutPart
					.findViewById(R.id.cell_content_part_last);
			bodyNext = (ImageView) layoutPart
					.findViewById(R.id.cell_content_part_next);
			bodyAdd = (ImageView) layoutPart
					.findViewById(R.id.cell_content_part_p);
			bodyChart = (ImageView) layoutPart
					.findViewById(R.id.cell_content_part_c);

			sportValue = (TextView) layoutSports
					.findViewById(R.id.cell_content_sports_n);
		}
	}

	public void toBig()
	{
		LayoutParams lp = (LayoutParams) getLayoutParams();
		lp.weight = 2;
	}

	public void toBig(float weight)
	{
		LayoutParams lp = (LayoutParams) getLayoutParams();
		// The cast requires a LinearLayout parent; the weight is relative to siblings, so 2 beside
		// cells of weight 1 gets twice their share.
		lp.weight = weight;
		setLayoutParams(lp);
	}

	public void toNormal()
	{
		LayoutParams lp = (LayoutParams) getLayoutParams();
		lp.weight = 1;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		// Set before the children are laid out, on every layout pass, so a changed mColor is
		// picked up without another call.
		setBackgroundColor(mColor);

		super.onLayout(changed, left, top, right, bottom);
	}

	public void refresh()
	{
		// This only rewrites values; making the panel visible and attaching the content is done in
		// showContent.
		if (isBigRow)
		{
			// A showType outside 0 to 3 matches no case and leaves the panel as it was.
			switch (this.showType)
			{
				case 0:
					initDishData();
					break;
				case 1:
					initWeightData();
					break;
				case 2:
					initPartData();
					break;
				case 3:
					initSportsData();
					break;
			}
		}
	}

	public void showContent()
	{
		if (isBigRow)
		{
			switch (this.showType)
			{
				case 0:
					// Only the chosen panel is made visible here; the other panels keep whatever
					// visibility the layout gives them.
					layoutDish.setVisibility(View.VISIBLE);
					initDishData();
					break;
				case 1:
					layoutWeight.setVisibility(View.VISIBLE);
					initWeightData();
					break;
				case 2:
					layoutPart.setVisibility(View.VISIBLE);
					initPartData();
					break;
				case 3:
					layoutSports.setVisibility(View.VISIBLE);
					initSportsData();
					break;
			}

			// Clearing the children also detaches cellContent if it was already here, so its
			// parent becomes null and it is re-added as the only child.
			removeAllViews();
			if (cellContent.getParent() == null)
			{
				addView(cellContent);
			}
		}
	}

	public void setDishType(int type)
	{
		mealIndex = type;
	}

	public void setText(String text)
	{
	}

	public int getmColor()
	{
		return mColor;
	}

	public void setmColor(int mColor)
	{
		this.mColor = mColor;
	}

	// ---------------------setData---------------------

	private LsRecordData getRecordData()
	{
		// Returns null unless both casts apply, and callers treat null as all values being zero.
		LsCalendarView.LsCalendarData rowData = null;
		LsRecordData recordData = null;
		if (data != null && data instanceof LsCalendarView.LsCalendarData)
		{
			rowData = ((LsCalendarView.LsCalendarData) data);
		}

		if (rowData != null && rowData.record != null
				&& rowData.record instanceof LsRecordData)
		{
			recordData = (LsRecordData) rowData.record;
		}
		return recordData;
	}

	private void initDishData()
	{
		int weight = 0;
		float energy = 0;
		recordData = getRecordData();
		// 0 breakfast, 1 lunch, 2 supper; each case reads that meal's weight and energy pair from
		// the record.
		switch (mealIndex % 3)
		{
			case 0:
				dishType.setText(com.ixrelix.core.R.string.meal_type_breakfirst_short);
				if (recordData != null)
				{
					weight = recordData.bfWeight;
					energy = recordData.bfEnergy;
				}
				break;
			case 1:
				dishType.setText(com.ixrelix.core.R.string.meal_type_lunch_short);
				if (recordData != null)
				{
					weight = recordData.luWeight;
					energy = recordData.luEnergy;
				}
				break;
			case 2:
				dishType.setText(com.ixrelix.core.R.string.meal_type_supper_short);
				if (recordData != null)
				{
					weight = recordData.suWeight;
					energy = recordData.suEnergy;
				}
				break;
		}

		// Weight is an int shown with a gram suffix; energy is formatted with 0 passed as the
		// precision, unlike the 1 used for weights.
		dishWeight.setText(weight + "g");
		dishCal.setText(StringUtil.getNumberStr(energy, 0)
				+ mContext.getText(com.ixrelix.core.R.string.unit_energy).toString());
	}

	private void initWeightData()
	{
		// add
		weightAdd.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// These listeners are set again on each refresh, replacing the previous ones;
				// clicks are dropped while no callback is registered.
				if (mCellOnclickListener != null)
				{
					mCellOnclickListener.contentCellOnClick(v, 0);
				}
			}
		});

		// chart
		weightChart.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mCellOnclickListener != null)
				{
					mCellOnclickListener.contentCellOnClick(v, 1);
				}
			}
		});

		// Stays 0 when there is no record, so an empty day shows 0 instead of the previous value.
		float weight = 0f;
		recordData = getRecordData();
		if (recordData != null)
		{
			weight = recordData.bodyWeight;
		}

		weightValue.setText(StringUtil.getNumberStr(weight, 1));
	}

	private void initPartData()
	{
		// add
		bodyAdd.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mCellOnclickListener != null)
				{
					mCellOnclickListener.contentCellOnClick(v, 2);
				}
			}
		});

		// chart
		bodyChart.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mCellOnclickListener != null)
				{
					mCellOnclickListener.contentCellOnClick(v, 3);
				}
			}
		});
		// last
		bodyLast.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				float weight = 0f;
				// The record is looked up again at click time, so the buttons act on whatever data
				// holds then, not on the record seen when they were wired.
				LsRecordData recordData = getRecordData();
				if (recordData != null)
				{
					// Moves the current body type on the record itself, so the choice lives in the
					// record and is seen by every view using that record.
					recordData.lastBodyType();
					weight = recordData.getCurrTypeValue();
					bodyName.setText(recordData.getCurrTypeName(mContext));
				}

				// With no record, the name keeps its old text while the value falls back to 0.
				bodyValue.setText(StringUtil.getNumberStr(weight, 1));
			}
		});

		// next
		bodyNext.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				float weight = 0f;
				LsRecordData recordData = getRecordData();
				if (recordData != null)
				{
					recordData.nextBodyType();
					weight = recordData.getCurrTypeValue();
					bodyName.setText(recordData.getCurrTypeName(mContext));
				}

				bodyValue.setText(StringUtil.getNumberStr(weight, 1));
			}
		});

		// Shows the record's currently selected body type, so a later refresh keeps the choice
		// made with the last and next buttons.
		float weight = 0f;
		recordData = getRecordData();
		if (recordData != null)
		{
			weight = recordData.getCurrTypeValue();
			bodyName.setText(recordData.getCurrTypeName(mContext));
		}

		bodyValue.setText(StringUtil.getNumberStr(weight, 1));
	}

	private void initSportsData()
	{
		float energy = 0;
		recordData = getRecordData();
		if (recordData != null)
		{
			energy = recordData.sportsEnergy;
		}

		// Shown with 0 passed as the precision and no unit suffix, unlike the meal energy.
		sportValue.setText(StringUtil.getNumberStr(energy, 0));
	}

	public ContentCellCellWhatOnclick getmCellOnclickListener()
	{
		return mCellOnclickListener;
	}

	public void setmCellOnclickListener(
			ContentCellCellWhatOnclick mCellOnclickListener)
	{
		this.mCellOnclickListener = mCellOnclickListener;
	}
}
