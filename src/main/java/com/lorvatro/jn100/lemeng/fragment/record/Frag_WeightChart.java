/*
 * Shows a line chart of one body measurement, such as weight, over a period picked from day, week
 * and month tabs. A tab tap goes through selectLineChartTop to loadBodyParamTrend, which posts a
 * trend request for that period unless that period's data is already held. The reply's dates and
 * values are stored in one LineChartEntity per period, and resetChart builds the chart data from
 * it. Those three entities persist across tab switches as a cache and are closed in onDestroy.
 */
package com.lorvatro.jn100.lemeng.fragment.record;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.view.entity.LineChartEntity;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

import roboguice.inject.InjectView;

public class Frag_WeightChart extends BaseFragment {

	public static final String EXTRA_IS_WEIGHT = "is_weight";
	public static final String EXTRA_IS_PARAM_TYPE = "body_param_type";
	/**
	 * Picks the colour scheme and whether the target row shows; read from the arguments in
	 * onCoreViewCreated before initView runs.
	 */
	private boolean isRecordWeight = true;
	@InjectView(R.id.trend_chart)
	private LineChart mLineChart;
	@InjectView(R.id.weight_curr_value)
	private TextView currWeightValue;
	@InjectView(R.id.weight_curr_value_hint)
	private TextView currValueHint;
	@InjectView(R.id.date_title_text)
	private TextView dateTitleText;
	@InjectView(R.id.weight_target_value)
	private TextView dataTargetText;
	@InjectView(R.id.target_value_layout)
	private LinearLayout targetLayout;
	@InjectView(R.id.time_type_tabs)
	private LinearLayout bottomTabLayout;

	@InjectView(R.id.button_tab_days)
	private Button topTabday;
	@InjectView(R.id.button_tab_weeks)
	private Button topTabweek;
	@InjectView(R.id.button_tab_months)
	private Button topTabmonth;

	/**
	 * The date shown in the title; set once in onCreate to the current time.
	 */
	private Calendar selectCal;
	private String dataTypeName = "";
	/**
	 * Shown by mHandler; nothing in this class assigns it, so it stays at its initial value.
	 */
	private float currValue=0;
	private String currValueAtRecordDate = "";
	/**
	 * Picks the label from getCurrDataName; when no type argument is given, it defaults to weight
	 * or breast from isRecordWeight.
	 */
	private int dataType = WeightRecordBean.TYPE_WEIGHT;
	/**
	 * Used as the highlight colour of every data set that resetChart builds; initView sets it from
	 * the mode before any chart data is built.
	 */
	private int lightColor = Color.rgb(27, 169, 31);
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectCal = Calendar.getInstance();
	}

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_weight_trend, null);
		return rootView;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// Without arguments the weight defaults above stay. With arguments but no boolean key,
		// getBoolean yields false, so breast mode applies.
		if (getArguments() != null) {
			isRecordWeight = getArguments().getBoolean(EXTRA_IS_WEIGHT);
			dataType = getArguments().getInt(EXTRA_IS_PARAM_TYPE,
					isRecordWeight ? WeightRecordBean.TYPE_WEIGHT
							: WeightRecordBean.TYPE_BREAST);
		}
		initView();

		dateTitleText.setText(StringUtil.getCalendar2Day(selectCal));
		loadRecordData();
		// initView has already requested day data through selectLineChartTop(0). If that reply has
		// not yet filled dayEntity, this call posts the day request again; otherwise it only
		// redraws from the held day data.
		loadBodyParamTrend(1);
	}

	/**
	 * A worker thread only posts message 0, so the text update runs in mHandler on the looper the
	 * handler was bound to.
	 */
	private void loadRecordData() {
		(new Thread() {
			public void run() {
				mHandler.sendEmptyMessage(0);
			};
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes each held per-period entity and drops the reference, so the cache does not
		// outlive the fragment.
		if (dayEntity != null) {
			dayEntity.close();
			dayEntity = null;
		}
		if (weekEntity != null) {
			weekEntity.close();
			weekEntity = null;
		}
		if (monthEntity != null) {
			monthEntity.close();
			monthEntity = null;
		}
	}

	@Override
	public boolean onBack() {
		back2LastFrag(null);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The tab ids map to indices 0 to 2, which selectLineChartTop turns into request flags 1
		// to 3.
		case R.id.title_left_view:
			onBack();
			break;
		case R.id.button_tab_days:
			selectLineChartTop(0);
			break;
		case R.id.button_tab_weeks:
			selectLineChartTop(1);
			break;
		case R.id.button_tab_months:
			selectLineChartTop(2);
			break;
		default:
			break;
		}
	}

	private void initView() {
		topTabday.setOnClickListener(this);
		topTabweek.setOnClickListener(this);
		topTabmonth.setOnClickListener(this);
		// getCurrDataName also sets dataTypeName as a side effect; the branch below then
		// overwrites it from the mode alone.
		currValueHint.setText(getText(R.string.current_body_value).toString()
				+ getCurrDataName());
		
		if (!isRecordWeight) {
			lightColor = Color.rgb(27, 169, 31);
			rootView.setBackgroundResource(R.color.green_bg);
			targetLayout.setVisibility(View.GONE);
			dataTypeName = getText(R.string.body_breast).toString();
			dataTargetText.setVisibility(View.INVISIBLE);
		} else {
			lightColor = Color.rgb(254, 223, 1);
			rootView.setBackgroundResource(R.color.text_yellow_normal);
			targetLayout.setVisibility(View.VISIBLE);
			dataTypeName = getText(R.string.body_weight).toString();
			dataTargetText.setVisibility(View.VISIBLE);
			// Placeholder target shown until a server reply writes targetWeight into the same
			// view.
			float targetW = 60;
			dataTargetText.setText(targetW+"");
			
			topTabday.setTextColor(getResources().getColorStateList(
					R.drawable.text_selector_blue_chart));
			topTabweek.setTextColor(getResources().getColorStateList(
					R.drawable.text_selector_blue_chart));
			topTabmonth.setTextColor(getResources().getColorStateList(
					R.drawable.text_selector_blue_chart));

			topTabday.setBackgroundResource(R.drawable.blue_tab_selector);
			topTabweek.setBackgroundResource(R.drawable.blue_tab_selector);
			topTabmonth.setBackgroundResource(R.drawable.blue_tab_selector);
		}

		// The chart must be set up before the first tab selection, because that selection can
		// redraw it straight away from held data.
		initChart();
		selectLineChartTop(0);
	}

	private void initChart() {
		mLineChart
				.setBackgroundColor(getResources().getColor(
						isRecordWeight ? R.color.text_yellow_normal
								: R.color.green_bg));
		mLineChart.setGridColor(Color.rgb(255, 255, 255));
        mLineChart.setValueTextColor(Color.rgb(255, 255, 255));
        mLineChart.getPaint(6).setColor(Color.rgb(255, 255, 255)); 
        mLineChart.getPaint(5).setColor(Color.rgb(255, 255, 255));
		mLineChart.setDescription("");
		 mLineChart.setDrawVerticalGrid(false);
		 mLineChart.setDrawGridBackground(false);
		
		 // With touch off, the chart only displays data; the highlight settings below apply only
		 // if highlighting happens some other way.
		 mLineChart.setTouchEnabled(false);
		 // Lets the y axis fit the data range rather than always starting at zero, so small weight
		 // changes stay visible.
		 mLineChart.setStartAtZero(false);
		 mLineChart.setHighlightLineWidth(10);
		 mLineChart.setNoDataText(getResources().getString(R.string.info_cannot_get));
		 mLineChart.setMaxVisibleValueCount(0);
		 mLineChart.setGridWidth(10f);
		 XLabels xLabels = mLineChart.getXLabels();
		 xLabels.setCenterXLabelText(true);
		 xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
		 mLineChart.getYLabels().setLabelCount(15);
	}
	// Replaces missing values (< 1) with the previous value, or the first valid one
	private ArrayList<Float> formatList(ArrayList<Float> tmpList){
		for(int i=0;i<tmpList.size();i++){
			float tmpValue = tmpList.get(i);
			if(tmpValue<1 && i!=0){
				tmpList.set(i, tmpList.get(i-1));
			}
		}
		for(int i=0;i<tmpList.size();i++){
			float tmpValue = tmpList.get(i);
			if(tmpValue<1){
				for(int j=1;j<tmpList.size();j++){
					if(tmpList.get(j)>1){
						tmpValue=tmpList.get(j);
						break;
					}
				}
				tmpList.set(i, tmpValue);
			}
		}
		return tmpList;
		
	}
	/**
	 * Shared by all three period builders so that every period's line looks the same.
	 */
	public void formatDataset(LineDataSet dataSet) {
	    dataSet.setLineWidth(2.5f);
	    dataSet.setDrawCircles(true);
	    dataSet.setDrawCubic(false);
	    dataSet.setCircleSize(5f);
	    
	    dataSet.setColor(Color.WHITE);
	    dataSet.setCircleColor(Color.WHITE);
	    dataSet.setFillColor(Color.WHITE);
	}

	LineChartEntity dayEntity = null;
	/**
	 * Builds one point per x-axis name. Names past the end of the value list get 0, and extra
	 * values are ignored. With no day entity yet, it returns data with no points and no labels.
	 */
	private ChartData dayChartData() {
		ArrayList<Entry> entries = new ArrayList<Entry>();
		ArrayList<String> xVals;
		if (dayEntity != null) {
			ArrayList<Float> tmpList = dayEntity.getMilliliter();
			tmpList= formatList(tmpList);
			xVals = dayEntity.getxAxisNames();
			for (int i = 0; i < xVals.size(); i++) {
				Float value = (float) (i >= tmpList.size() ? 0 : tmpList.get(i));
				// BarEntry is used where a plain Entry is expected; only its value and x index
				// feed the line set.
				entries.add(new BarEntry(value, i));
			}

		} else {
			xVals = new ArrayList<String>();
		}
		LineDataSet dataSet = new LineDataSet(entries, "");
		formatDataset(dataSet);
		dataSet.setColors(colors);
		dataSet.setHighLightColor(lightColor);
		LineData lineData = new LineData(xVals, dataSet);
		return lineData;
	}
	LineChartEntity weekEntity = null;

	/**
	 * Same steps as dayChartData, using the week entity.
	 */
	private ChartData weekChartData() {
		ArrayList<Entry> entries = new ArrayList<Entry>();
		ArrayList<String> xVals;
		if (weekEntity != null) {
			ArrayList<Float> tmpList = weekEntity.getMilliliter();
			tmpList = formatList(tmpList);
			xVals = weekEntity.getxAxisNames();
			for (int i = 0; i < xVals.size(); i++) {
				Float value = (float) (i >= tmpList.size() ? 0 : tmpList.get(i));
				entries.add(new BarEntry(value, i));
			}

		} else {
			xVals = new ArrayList<String>();
		}
		LineDataSet dataSet = new LineDataSet(entries,"");
		formatDataset(dataSet);
		dataSet.setColors(colors);
		dataSet.setHighLightColor(lightColor);
		LineData lineData = new LineData(xVals, dataSet);
		return lineData;
	}
	LineChartEntity monthEntity = null;
	/**
	 * Same steps as dayChartData, using the month entity.
	 */
	private ChartData monthChartData() {
		ArrayList<Entry> entries = new ArrayList<Entry>();
		ArrayList<String> xVals;
		if (monthEntity != null) {
			ArrayList<Float> tmpList = monthEntity.getMilliliter();
			tmpList = formatList(tmpList);
			xVals = monthEntity.getxAxisNames();
			for (int i = 0; i < xVals.size(); i++) {
				Float value = (float) (i >= tmpList.size() ? 0 : tmpList.get(i));
				entries.add(new BarEntry(value, i));
			}

		} else {
			xVals = new ArrayList<String>();
		}
		LineDataSet dataSet = new LineDataSet(entries,"");
		formatDataset(dataSet);
		dataSet.setColors(colors);
		dataSet.setHighLightColor(lightColor);
		LineData lineData = new LineData(xVals, dataSet);
		return lineData;
	}

	/**
	 * Type 1 maps to day and 2 to week; any other value falls to month. animateY(0) leaves the
	 * vertical motion instant, and the points then sweep in along x over 2000 ms.
	 */
	public void resetChart(int type) {
		mLineChart.setData(type == 1 ? (LineData) dayChartData()
				: (type == 2 ? (LineData) weekChartData() : (LineData) monthChartData()));
		mLineChart.invalidate();
		mLineChart.animateY(0);
		mLineChart.animateX(2000);
	}

	/**
	 * Starts at -1 so the first selection, even of index 0, always triggers a load.
	 */
	private int selectIndex = -1;
	private int[] colors = new int[] { Color.rgb(255,255,255), Color.rgb(255,255,255), Color.rgb(255,255,255), Color.rgb(255,255,255), Color.rgb(255,255,255) };

	/**
	 * Re-tapping the tab that is already selected only refreshes the selected states; it neither
	 * redraws nor requests.
	 */
	private void selectLineChartTop(int index) {
		topTabday.setSelected(index == 0);
		topTabweek.setSelected(index == 1);
		topTabmonth.setSelected(index == 2);

		// Index 0 to 2 becomes flag 1 to 3 for loadBodyParamTrend.
		if (selectIndex != index) {
			selectIndex = index;
			loadBodyParamTrend(index + 1);
		}

	}

	/**
	 * Any type outside the seven known codes falls back to the generic label.
	 */
	private String getCurrDataName() {
		int resId;
		switch (dataType) {
		case WeightRecordBean.TYPE_WEIGHT:
			resId = R.string.body_weight;
			break;
		case WeightRecordBean.TYPE_BREAST:
			resId = R.string.body_breast;
			break;
		case WeightRecordBean.TYPE_WAISTLINE:
			resId = R.string.body_waistline;
			break;
		case WeightRecordBean.TYPE_HIPLINE:
			resId = R.string.body_hipline;
			break;
		case WeightRecordBean.TYPE_ARM:
			resId = R.string.body_arm;
			break;
		case WeightRecordBean.TYPE_THIGH:
			resId = R.string.body_thigh;
			break;
		case WeightRecordBean.TYPE_CALF:
			resId = R.string.body_calf;
			break;
		default:
			resId = R.string.body_other_value;
			break;
		}
		dataTypeName = getText(resId).toString();
		return dataTypeName;
	}

	private void loadBodyParamTrend(final int flag) {// 1 = day, 2 = week, 3 = month

		// A held entity for the period means the chart is redrawn from it with no request, so data
		// is fetched at most once per period until a reply replaces it. A flag outside 1 to 3 does
		// nothing.
		if (flag == 1) {
			if (dayEntity != null) {
				resetChart(1);
				return;
			}
		} else if (flag == 2) {
			if (weekEntity != null) {
				resetChart(2);
				return;
			}
		} else if (flag == 3) {
			if (monthEntity != null) {
				resetChart(3);
				return;
			}
		} else {
			return;
		}

		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(flag));
		HttpUtil.post(params, RequestCommand.REQUEST_RECORD_GETWEIGHTTREND,
				new BaseListener() {

					@Override
					public void onError(String errInfo) {
						// On error the chart keeps its current data; only the dialog is closed and
						// the message shown.
						closeProgressDialog();
						LsToast.show(mContext, errInfo);

					}

					@Override
					public void onComplete(String value) {
						// The dialog closes before parsing, so a parse failure still leaves the
						// screen usable.
						closeProgressDialog();
						try {
							Gson gson = new Gson();
							JsonObject jo = gson.fromJson(value,
									JsonObject.class);
							// Gson's get returns null for a missing member, so a reply lacking
							// currentWeight, targetWeight or weightTrend throws here. The catch
							// then only prints it, leaving the views and the chart unchanged.
							currWeightValue.setText(""+ jo.get("currentWeight").getAsFloat());
							dataTargetText.setText(""+ jo.get("targetWeight").getAsFloat());

							JsonArray ja = jo.get("weightTrend").getAsJsonArray();

							ArrayList<String> listNames = new ArrayList<String>();
							ArrayList<Float> listValue = new ArrayList<Float>();
							listNames.clear();
							listValue.clear();
							
							// Dates and values stay in step by index, since both come from the
							// same trend element. A trend element without date or weight aborts
							// the whole reply through the catch.
							for (JsonElement je : ja) {
								JsonObject joWeight = je.getAsJsonObject();
								listNames.add(joWeight.get("date").getAsString());
								listValue.add(joWeight.get("weight").getAsFloat());
							}
							switch (flag) {
							case 1:
								// Closes the period's old entity before replacing it.
								if (dayEntity != null) {
									dayEntity.close();
									dayEntity = null;
								}
								dayEntity = LineChartEntity.buildEntity("days",
										listNames, listValue);
								break;
							case 2:
								if (weekEntity != null) {
									weekEntity.close();
									weekEntity = null;
								}
								weekEntity = LineChartEntity.buildEntity("week",
										listNames, listValue);
								break;
							case 3:
								if (monthEntity != null) {
									monthEntity.close();
									monthEntity = null;
								}
								monthEntity = LineChartEntity.buildEntity("month",
										listNames, listValue);
								break;
							default:
								break;
							}

							// Redraws with the flag of the request that just finished, even if the
							// user has since switched to another tab.
							resetChart(flag);

							return;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// currValue is formatted with one decimal place here, while the server reply
				// writes raw float text into the same view.
				currWeightValue.setText(StringUtil.getNumberStr(currValue, 1));
				// The title keeps the date set from selectCal unless this string is non-empty.
				if (currValueAtRecordDate != null
						&& currValueAtRecordDate.length() > 0) {
					dateTitleText.setText(currValueAtRecordDate);
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Measurement type codes read from the EXTRA_IS_PARAM_TYPE argument and matched in
	 * getCurrDataName.
	 */
	class WeightRecordBean {
		public static final int TYPE_WEIGHT = 10;
		public static final int TYPE_BREAST = 20;
		public static final int TYPE_WAISTLINE = 30;
		public static final int TYPE_HIPLINE = 40;
		public static final int TYPE_ARM = 50;
		public static final int TYPE_THIGH = 60;
		public static final int TYPE_CALF = 70;
	}

}
