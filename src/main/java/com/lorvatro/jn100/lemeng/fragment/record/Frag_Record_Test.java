/*
 * Shows one day's diet, sport, weight and girth records beneath a paging month calendar, and lets
 * the user add, edit or delete them. Page changes and cell taps pass a date to loadDataFromServer,
 * whose JSON reply rebuilds the meal, sport and girth panels and the energy totals, while
 * loadRecord4CalendarView marks which days of the shown month have records. Panel taps open search
 * fragments or input dialogs for selectCal, the shared selected day, and each save or delete posts
 * to the server and then calls refreshView, which repeats both loads. The panel buttons refuse
 * days that are not before the current moment.
 */
package com.lorvatro.jn100.lemeng.fragment.record;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.jn100.lemeng.adapter.LsCalendarApapterTest;
import com.lorvatro.jn100.lemeng.dialog.LsDishAddDialog;
import com.lorvatro.jn100.lemeng.dialog.LsGirthDiaolog;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.dialog.LsNumInputDialog;
import com.lorvatro.jn100.lemeng.dialog.LsSportAddDialog;
import com.lorvatro.jn100.lemeng.fragment.dish.Frag_DishDetail;
import com.lorvatro.jn100.lemeng.fragment.dish.Frag_Search;
import com.lorvatro.jn100.lemeng.fragment.sport.Frag_Search_Sport;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.view.CalendarView;
import com.lorvatro.view.LsTextView;
import com.lorvatro.view.lscalendar.LsCalendarViewPage;
import com.lorvatro.view.lscalendar.LsRecordData;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.LsViewUtil;
import com.ixrelix.core.utils.StringUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 饮食记录
 * 
 */
public class Frag_Record_Test extends BaseFragment {

	/**
	 * Calendar pager whose adapter supplies one CalendarView per page; onPageSelected and
	 * loadRecord4CalendarView fetch that view by position.
	 */
	@InjectView(R.id.frag_records_lscalendar_viewpage_test)
	private LsCalendarViewPage viewPage;
	/**
	 * Per-meal energy totals, written by createDishItem and left blank when a meal sums to zero.
	 */
	@InjectView(R.id.frag_record_breakfirst_energy)
	private LsTextView breakfirstEnergy;
	@InjectView(R.id.frag_record_lunch_energy)
	private LsTextView lunchEnergy;
	@InjectView(R.id.frag_record_supper_energy)
	private LsTextView supperEnergy;

	/**
	 * Row containers that the create*Item methods empty and refill on every day load.
	 */
	@InjectView(R.id.frag_record_breakfirst_panel)
	private LinearLayout recordBreakfirstPanel;
	@InjectView(R.id.frag_record_lunch_panel)
	private LinearLayout recordLunchPanel;
	@InjectView(R.id.frag_record_supper_panel)
	private LinearLayout recordSuperPanel;
	/**
	 * Weight label, filled from the day reply or set at once when the weight dialog is confirmed.
	 */
	@InjectView(R.id.frag_record_weight)
	private LsTextView recordWeightText;

	@InjectView(R.id.frag_record_sport_panel)
	private LinearLayout recordSportPanel;
	@InjectView(R.id.frag_record_weidu_panel)
	private LinearLayout recordWeiduPanel;
	@InjectView(R.id.record_lscalendar_row_line)
	private View lineView;
	@InjectView(R.id.frag_record_text_month)
	private LsTextView title;

	/**
	 * Each energy value is paired with a description label whose text is chosen by the value's
	 * sign in loadDataFromServer.
	 */
	@InjectView(R.id.record_eat_energy)
	private LsTextView eatEnergy;
	@InjectView(R.id.record_eat_energy_dsc)
	private LsTextView eatEnergyDsc;
	@InjectView(R.id.record_sports_energy_dsc)
	private LsTextView sportEnergyDsc;
	@InjectView(R.id.record_sports_energy)
	private LsTextView sportEnergy;

	/**
	 * Kept from onCoreCreateView so the row builders can inflate item views long after creation.
	 */
	private LayoutInflater inflater;

	/**
	 * JSON text of the last loaded measurements array, handed to the girth dialog; null until a
	 * day load reaches the measurements section.
	 */
	private String girthData;

	private LsCalendarApapterTest viewAdapter;

	/**
	 * View of the currently selected pager page; null until onPageSelected runs, so
	 * loadRecord4CalendarView then falls back to today's month and page 10000.
	 */
	private CalendarView lsCalendarView;

	/**
	 * Day that records are read for and saved to: now when the view is created, then whichever
	 * cell was last tapped; paging alone does not change it.
	 */
	private Calendar selectCal;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored for later row inflation, because the row builders run from network callbacks.
		this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.frag_record_test, null);
		return rootView;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// The adapter must exist before setCellOnClick and getLayoutsByPosition are used below and
		// in the load callbacks.
		viewAdapter = new LsCalendarApapterTest(mContext);
		viewPage.setAdapter(viewAdapter);
		// The pager takes 2/5 of LsViewUtil.ScreenHeight, e.g. 1920 gives 768.
		viewPage.getLayoutParams().height = LsViewUtil.ScreenHeight * 2 / 5;
		// Opens at page 10000, the same position loadRecord4CalendarView looks up while no page
		// change has happened yet.
		viewPage.setCurrentItem(10000);
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				lsCalendarView = null;
				// The newly selected page drives the title, the month markers and the day load
				// below.
				lsCalendarView = viewAdapter.getLayoutsByPosition(pos);
				// The title shows the first eight characters of the page's Chinese day text.
				title.setText(StringUtil.getCalendar2DayZh(
						lsCalendarView.getCurrCalendar()).subSequence(0, 8));
				loadRecord4CalendarView();
				
				// If the page's month holds the selected day, that day loads; otherwise a Calendar
				// at time zero is sent. For example, paging from March to April with a March day
				// selected loads the time-zero date, and selectCal stays on the March day either
				// way.
				Calendar selectedCal = lsCalendarView.getSelectCalendar();
				Calendar shownCal = lsCalendarView.getCurrCalendar();
				if (selectedCal.get(Calendar.YEAR) == shownCal.get(Calendar.YEAR)
						&& selectedCal.get(Calendar.MONTH) == shownCal.get(Calendar.MONTH)) {
					loadDataFromServer(lsCalendarView.getSelectCalendar());
				}else{
					Calendar epoch=Calendar.getInstance();
					epoch.setTimeInMillis(0);
					loadDataFromServer(epoch);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		// A tapped cell becomes selectCal, so later panel clicks and saves use it, and its records
		// load at once.
		viewAdapter.setCellOnClick(new CalendarView.OnItemClickListener() {
			
			@Override
			public void OnItemClick(Calendar selectedCal) {
				Frag_Record_Test.this.selectCal=selectedCal;
				loadDataFromServer(selectCal);
			}
		});

		title.setText(StringUtil.getCalendar2DayZh(Calendar.getInstance()).subSequence(0, 8));

		// Initial state: today is selected, its records load, and the month markers are requested
		// for the opening page.
		selectCal=Calendar.getInstance();
		loadDataFromServer(selectCal);
		loadRecord4CalendarView();
	}
	
	@Override
	public void refreshView() {
		// Called after every successful save or delete, so both the day panels and the month
		// markers reflect the change.
		super.refreshView();
		// selectCal is null only before onCoreViewCreated has run, in which case nothing is
		// requested.
		if(selectCal!=null){
			loadDataFromServer(selectCal);
			loadRecord4CalendarView();
		}
	}

	/**
	 * 加载有数据的日期信息
	 */
	public void loadRecord4CalendarView() {
		String dateStr;
		// The month key is the first seven characters of the day string, taken from the shown page
		// or, before any page change, from today.
		if (lsCalendarView == null) {
			dateStr = StringUtil.getCalendar2Day(Calendar.getInstance())
					.substring(0, 7);
		} else {
			dateStr = StringUtil.getCalendar2Day(
					lsCalendarView.getCurrCalendar()).substring(0, 7);
		}

		RequestParams params = new RequestParams();
		params.put("date", dateStr);
		// Both this request and the day load show the progress dialog, and each callback closes
		// it.
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_RECORD_GETRECORDDATE,
				new BaseListener() {

					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}

					@Override
					public void onComplete(String content) {
						closeProgressDialog();
						try {
							// Before any page change the first page's view is looked up here,
							// since lsCalendarView is still null.
							if(lsCalendarView == null){
								lsCalendarView=viewAdapter.getLayoutsByPosition(10000);
							}
							if (lsCalendarView != null) {
								Gson gson = new Gson();
								JsonArray ja = gson.fromJson(content,
										JsonArray.class);
								Map<String, Object> recordMap = new HashMap<String, Object>();
								// The loop stops at the first element that is not positive, so a
								// reply of [3, 12, 0, 20] marks days 3 and 12 only. Each day
								// number is set into the page's current calendar and formatted
								// like the other day keys, and its map entry flags that day as
								// having data.
								for (int i = 0; i < ja.size()
										&& ja.get(i).getAsInt() > 0; i++) {
									Calendar dayCal = lsCalendarView
											.getCurrCalendar();
									dayCal
											.set(Calendar.DAY_OF_MONTH, ja.get(i).getAsInt());
									String key = StringUtil
											.getCalendar2Day(dayCal);
									LsRecordData recordData = new LsRecordData();
									recordData.hasData = true;
									recordMap.put(key, recordData);
								}
								/**
								 * 设置数据
								 */
								lsCalendarView.setRecordMap(recordMap);
								// Requests a redraw so the new markers appear.
								lsCalendarView.postInvalidate();
							}
						} catch (Exception e) {
							// Parse failures, such as a reply that is not an array of numbers, are
							// logged and shown as a toast.
							e.printStackTrace();
							LogUtils.i("数据解析失败：" + e.getLocalizedMessage());
							LsToast.show(getActivity(), "系统异常，请重试");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Shared refusal text for every entry button below.
		String msg = "无法记录未来的日子";
		switch (v.getId()) {
		// The chart fragment opens for any date; it is the only case without a date check.
		case R.id.frag_record_title_right_img:
			Frag_WeightChart weightChart=new Frag_WeightChart();
			showFrag(weightChart);
			break;
		case R.id.frag_record_breakfirst:// 早餐
			// selectCal was taken slightly earlier than this new instance, so today and past days
			// pass, while a tapped future cell shows msg.
			if(selectCal.before(Calendar.getInstance()))
				showSearchFrag(1);
			else
				LsToast.show(mContext, msg);
			break;
		case R.id.frag_record_lunch:// 午餐
			// On today, lunch opens only from 11:00: tapped at 10:30 it shows msg, at 11:05 it
			// opens the search with type 2; any past day opens it regardless of the hour.
			if(selectCal.before(Calendar.getInstance())){
				if(StringUtil.getCalendar2Day(selectCal).equals(StringUtil.getCalendar2Day(Calendar.getInstance()))){
					if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)>=11)
						showSearchFrag(2);
					else
						LsToast.show(mContext, msg);
				}else
					showSearchFrag(2);
			}else
				LsToast.show(mContext, msg);
			break;
		case R.id.frag_record_supper:// 晚餐
			// Supper follows the lunch rule with 16:00 as the cut-off, opening the search with
			// type 3.
			if(selectCal.before(Calendar.getInstance())){
				if(StringUtil.getCalendar2Day(selectCal).equals(StringUtil.getCalendar2Day(Calendar.getInstance()))){
					if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)>=16)
						showSearchFrag(3);
					else
						LsToast.show(mContext, msg);
				}else
					showSearchFrag(3);
			}else
				LsToast.show(mContext, msg);
			break;
		case R.id.frag_record_weight:// 体重
			if(selectCal.before(Calendar.getInstance()))
				addWeight();
			else
				LsToast.show(mContext, msg);
			break;
		case R.id.frag_record_sport:// 运动
			// The sport search receives selectCal so its saves go to the selected day.
			if(selectCal.before(Calendar.getInstance())){
				Frag_Search_Sport fragSearchSport=new Frag_Search_Sport();
				fragSearchSport.setSelectCal(selectCal);
				showFrag(fragSearchSport);
			}else
				LsToast.show(mContext, msg);
			break;
		case R.id.frag_record_weidu:// 围度
			// A null code opens the girth dialog without preselecting an entry, unlike a tapped
			// girth row.
			if(selectCal.before(Calendar.getInstance()))
				addGirth(girthData,null);
			else
				LsToast.show(mContext, msg);
			break;
		}
	}

	/**
	 * Loads all records for one day and redraws every panel; it is given the date rather than
	 * reading the selectCal field, so onPageSelected can pass another day.
	 */
	private void loadDataFromServer(Calendar selectCal) {
		RequestParams params = new RequestParams();
		// The server keys days by the same string format used for the calendar markers.
		params.put("date", StringUtil.getCalendar2Day(selectCal));

		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_RECORD_GETINFOBYDATE,
				new BaseListener() {
					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}

					@Override
					public void onComplete(String content) {
						closeProgressDialog();
						try {
							// The reply must hold energy, diet, measurements and sports, applied
							// in that order; a missing key throws and leaves the later sections
							// showing the previous day's content.
							Gson gson = new Gson();
							JsonObject jo = gson.fromJson(content,
									JsonObject.class);
							// 能量数据
							int eatEnergyValue = (int) jo.get("energy")
									.getAsJsonObject().get("allowIntake")
									.getAsFloat();
							// The int casts truncate toward zero, so 120.9 becomes 120 and -250.7
							// becomes -250.
							int sportEnergyValue = (int) jo.get("energy")
									.getAsJsonObject().get("requiredConsum")
									.getAsFloat();

							// 饮食部分
							if (eatEnergyValue < 0) {
								// A negative value is shown as its magnitude under the _out label,
								// so -250 is displayed as 250 with
								// lsreport_item_title_energy_input_out.
								eatEnergyValue *= -1;
								eatEnergyDsc
										.setText(R.string.lsreport_item_title_energy_input_out);
							} else {
								eatEnergyDsc
										.setText(R.string.lsreport_item_title_energy_input);
							}
							eatEnergy.setText("" + eatEnergyValue);
							// 运动部分
							if (sportEnergyValue < 0) {
								sportEnergyValue *= -1;
								sportEnergyDsc
										.setText(R.string.lsreport_item_title_energy_output_out);
							} else {
								sportEnergyDsc
										.setText(R.string.lsreport_item_title_energy_output);
							}
							sportEnergy.setText("" + sportEnergyValue);

							// 早餐
							createDishItem(
									jo.get("diet").getAsJsonObject()
											.get("breakfast")
											.getAsJsonArray(),
									recordBreakfirstPanel, breakfirstEnergy);
							// 午餐
							createDishItem(
									jo.get("diet").getAsJsonObject()
											.get("lunch").getAsJsonArray(),
									recordLunchPanel, lunchEnergy);
							// 晚餐
							createDishItem(
									jo.get("diet").getAsJsonObject()
											.get("dinner").getAsJsonArray(),
									recordSuperPanel, supperEnergy);

							// A missing or JSON null weight clears the label instead of showing an
							// old value.
							if (!jo.has("weight")
									|| jo.get("weight").isJsonNull())
								recordWeightText.setText("");
							else
								recordWeightText.setText(jo.get("weight")
										.getAsFloat() + "kg");

							// Kept as text for addGirth, which can run long after this reply.
							girthData = jo.get("measurements").getAsJsonArray()
									.toString();
							createGirthItem(jo.get("measurements")
									.getAsJsonArray());
							createSportsItem(jo.get("sports").getAsJsonArray());

						} catch (Exception e) {
							// Failures here are only printed, with no toast, so the panels keep
							// whatever had been set before the error.
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 围度
	 * 
	 * @param ja
	 */
	private void createGirthItem(JsonArray ja) {

		// Cleared first so reloading a day never duplicates rows; an empty array leaves the panel
		// empty.
		recordWeiduPanel.removeAllViews();
		for (JsonElement je : ja) {
			final JsonObject jo = je.getAsJsonObject();
			// Girth rows reuse the dish row layout, with the weight column blanked.
			View v = inflater.inflate(R.layout.item_record_dish, null);

			LsTextView dishName = (LsTextView) v
					.findViewById(R.id.item_record_dish_name);
			LsTextView dishWeight = (LsTextView) v
					.findViewById(R.id.item_record_dish_weight);
			LsTextView dishEnergy = (LsTextView) v
					.findViewById(R.id.item_record_dish_energy);
			ImageView dishDel = (ImageView) v
					.findViewById(R.id.item_record_dish_del);

			dishName.setText(jo.get("name").getAsString());
			dishWeight.setText("");
			dishEnergy.setText(String.format(
					getResources().getString(R.string.frag_record_weidu),
					StringUtil.getNumberStr(jo.get("value").getAsFloat(), 0)));

			dishDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletion uses the record's id and asks for confirmation in delBodyParams.
					delBodyParams(jo.get("id").getAsInt());
				}
			});

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a row reopens the girth dialog with this row's code preselected and
					// the whole measurements array as its data.
					addGirth(girthData, jo.get("code").getAsString());
				}
			});

			recordWeiduPanel.addView(v);
		}
	}

	/**
	 * Rebuilds one meal panel from its array of records and writes the summed energy to
	 * allEnergyTextView; each record needs name, weight, energy, id and dishId.
	 */
	private void createDishItem(JsonArray ja, LinearLayout panel,
			LsTextView allEnergyTextView) {
		int allEnergy = 0;
		panel.removeAllViews();
		for (JsonElement je : ja) {
			final JsonObject joDish = je.getAsJsonObject();
			View v = inflater.inflate(R.layout.item_record_dish, null);

			LsTextView dishName = (LsTextView) v
					.findViewById(R.id.item_record_dish_name);
			LsTextView dishWeight = (LsTextView) v
					.findViewById(R.id.item_record_dish_weight);
			LsTextView dishEnergy = (LsTextView) v
					.findViewById(R.id.item_record_dish_energy);
			ImageView dishDel = (ImageView) v
					.findViewById(R.id.item_record_dish_del);

			dishName.setText(joDish.get("name").getAsString());
			dishWeight.setText(StringUtil.getNumberStr(joDish.get("weight")
					.getAsFloat(), 0) + "克");
			dishEnergy.setText(String.format(
					getResources().getString(R.string.frag_record_energy),
					StringUtil.getNumberStr(joDish.get("energy")
							.getAsFloat(), 0)));

			dishDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delDishItem(joDish.get("id").getAsInt(), true);
				}
			});

			// The rounded energy of each dish is added into an int total, e.g. rows of 150 and 220
			// give 370.
			allEnergy += StringUtil.getNumberFloat(
					joDish.get("energy").getAsFloat(), 0);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Editing needs the catalogue dishId to fetch details, plus the record id and
					// recorded weight to update that record.
					updateDishItem(joDish.get("dishId").getAsInt(),
							joDish.get("weight").getAsFloat(),
							joDish.get("id").getAsInt());
				}
			});
			panel.addView(v);
		}
		// A zero total, including a meal with no rows, blanks the label instead of showing zero
		// energy.
		if (allEnergy == 0) {
			allEnergyTextView.setText("");
		} else {
			allEnergyTextView.setText(String.format(
					getResources().getString(R.string.frag_record_energy),
					allEnergy));
		}
	}

	/**
	 * Builds sport rows in the shared row layout, showing duration with its unit in the weight
	 * column.
	 */
	private void createSportsItem(JsonArray ja) {
		recordSportPanel.removeAllViews();
		for (JsonElement je : ja) {
			final JsonObject joSports = je.getAsJsonObject();
			View v = inflater.inflate(R.layout.item_record_dish, null);

			LsTextView dishName = (LsTextView) v
					.findViewById(R.id.item_record_dish_name);
			LsTextView dishWeight = (LsTextView) v
					.findViewById(R.id.item_record_dish_weight);
			LsTextView dishEnergy = (LsTextView) v
					.findViewById(R.id.item_record_dish_energy);
			ImageView dishDel = (ImageView) v
					.findViewById(R.id.item_record_dish_del);

			dishName.setText(joSports.get("name").getAsString());
			dishWeight.setText(StringUtil.getNumberStr(joSports.get("duration")
					.getAsFloat(), 0) + joSports.get("unit").getAsString());
			dishEnergy.setText(String.format(
					getResources().getString(R.string.frag_record_energy),
					StringUtil
							.getNumberStr(joSports.get("energy").getAsFloat(), 0)));

			dishDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// false selects the sports-record delete request and the sport wording in
					// delDishItem.
					delDishItem(joSports.get("id").getAsInt(), false);
				}
			});
			
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Rows without a sportsId cannot be edited; tapping them does nothing. The
					// duration is read as an int for the dialog's current value.
					if (joSports != null && joSports.has("sportsId")) {
						updateSportsItem(joSports.get("sportsId").getAsInt(), joSports
								.get("duration").getAsInt(), joSports.get("id")
								.getAsInt());
					}
				}
			});
			recordSportPanel.addView(v);
		}
	}

	/**
	 * 删除本条记录
	 * 
	 * @param isDishItem
	 */
	private void delDishItem(final int id, final boolean isDishItem) {
		// Nothing is sent until the user confirms; isDishItem selects both the delete request and
		// the dialog wording.
		LsJudgeDialog dialog = new LsJudgeDialog(mContext,
				new LsJudgeDialog.JudgeListener() {

					@Override
					public void onclick(View v, boolean isConfirm) {
						if (isConfirm) {
							showProgressDialog();
							RequestParams params = new RequestParams();
							params.put("id", id + "");
							HttpUtil.post(
									params,
									isDishItem ? RequestCommand.REQUEST_RECORD_DELDISH
											: RequestCommand.REQUEST_RECORD_DELSPORTSRECORD,
									new BaseListener() {

										@Override
										public void onError(String err) {
											closeProgressDialog();
											LsToast.show(mContext, err);
										}

										@Override
										public void onComplete(String content) {
											closeProgressDialog();
											LsToast.show(mContext, "删除成功");
											// Reloads the day and the month markers so a removed
											// record also clears its day mark.
											refreshView();
										}
									});
						}
					}
				});
		dialog.setContentText("确定删除本条"
				+ (isDishItem ? "饮食" : "运动") + "记录信息？");
		dialog.setTitle("删除" + (isDishItem ? "饮食" : "运动") + "记录");
		dialog.setBtnText("取消", "确定");
		dialog.show();
	}

	/**
	 * 修改饮食
	 * 
	 * @param dishId
	 * @param eatWeight
	 * @param recordId
	 */
	private void updateDishItem(int dishId, final float eatWeight,
			final int recordId) {
		// Editing takes two requests: the dish detail is fetched by dishId, then the edit dialog's
		// result is posted against the record id.
		RequestParams params = new RequestParams();
		params.put("dish_id", dishId + "");

		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_APP_DISH_DETAIL,
				new BaseListener() {
					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}

					@Override
					public void onComplete(String content) {
						closeProgressDialog();
						try {
							Gson gson = new Gson();
							JsonObject jo = gson
									.fromJson(content, JsonObject.class);
							// The recorded weight is added to the detail so the dialog starts at
							// what was eaten rather than a default.
							jo.addProperty("eatWeight", eatWeight);
							final LsDishAddDialog dialogDishAdd = new LsDishAddDialog(
									mContext, gson.toJson(jo));
							dialogDishAdd.setAdd2BoxView(false);
							dialogDishAdd.setEdit(true);
							dialogDishAdd
									.setAddDishListener(new LsDishAddDialog.AddDishListener() {

										@Override
										public void cancel() {
										}

										@Override
										public void detail(String data) {
											// The dialog is closed before the detail fragment
											// opens, so only one of them is shown.
											dialogDishAdd.dismiss();
											showDishDetail(data);
										}

										@Override
										public void add(Drawable dishImage,
												int px, int py, int allEnergy,
												String dishData) {
											Gson gson = new Gson();
											JsonObject jo = gson.fromJson(
													dishData, JsonObject.class);
											RequestParams params = new RequestParams();
											// The existing record is changed by recordId; the new
											// weight comes back from the dialog in the eatWeight
											// property of dishData.
											params.put("id", recordId + "");
											params.put("weight", jo
													.get("eatWeight")
													.getAsString());

											showProgressDialog();
											HttpUtil
													.post(params,
															RequestCommand.REQUEST_RECORD_EDITDISHRECORD,
															new BaseListener() {

																@Override
																public void onError(
																		String err) {
																	closeProgressDialog();
																	LsToast.show(
																			mContext,
																			err);
																}

																@Override
																public void onComplete(
																		String content) {
																	closeProgressDialog();
																	// Refreshing redraws the meal totals and the top
																	// energy figures with the new weight.
																	refreshView();
																}
															});
										}
									});
							dialogDishAdd.show();
						} catch (Exception e) {
							e.printStackTrace();
							LsToast.show(mContext, "系统错误："
									+ e.getLocalizedMessage());
						}
					}
				});
	}

	/**
	 * 修改运动
	 * 
	 * @param sportsId
	 * @param duration
	 * @param recordId
	 */
	private void updateSportsItem(final int sportsId, final int duration,
			final int recordId) {
		// Fetches the sport's info by sportsId so the dialog can show it before the record is
		// saved again.
		RequestParams params = new RequestParams();
		params.put("id", sportsId + "");

		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_APP_SPORTS_GETSPORTSINFO,
				new BaseListener() {
					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}

					@Override
					public void onComplete(String content) {
						closeProgressDialog();
						try {
							final Gson gson = new Gson();
							JsonObject jo = gson
									.fromJson(content, JsonObject.class);
							// The recorded duration becomes the dialog's starting value.
							jo.addProperty("curValue", duration);

							LsSportAddDialog dialogSportsAdd = new LsSportAddDialog(
									mContext, gson.toJson(jo));
							dialogSportsAdd
									.setAddDishListener(new LsSportAddDialog.AddDishListener() {

										@Override
										public void cancel() {
										}

										@Override
										public void add(Drawable dishImage,
												int px, int py, int size,
												String dishData) {
											JsonObject rsData = gson.fromJson(
													dishData, JsonObject.class);

											RequestParams params = new RequestParams();
											// The save sends selectCal as read at confirm time,
											// together with recordId and the value chosen in the
											// dialog.
											params.put("date", StringUtil
													.getCalendar2Day(selectCal));
											params.put("id", recordId + "");
											params.put("sportsId", sportsId + "");
											params.put("num", rsData.get(
													"curValue").getAsInt()
													+ "");

											showProgressDialog();
											HttpUtil
													.post(params,
															RequestCommand.REQUEST_RECORD_SAVESPORTSRECORD,
															new BaseListener() {
																@Override
																public void onError(
																		String err) {
																	closeProgressDialog();
																	LsToast.show(
																			mContext,
																			err);
																}

																@Override
																public void onComplete(
																		String content) {
																	closeProgressDialog();
																	// Both panels and markers reload so the changed
																	// duration and energy appear.
																	refreshView();
																}
															});

										}
									});

							dialogSportsAdd.show();

						} catch (Exception e) {
							e.printStackTrace();
							LsToast.show(mContext, "系统错误："
									+ e.getLocalizedMessage());
						}
					}
				});
	}

	/**
	 * 显示详情
	 * 
	 * @param data
	 */
	public void showDishDetail(String data) {
		// The dialog's dish data is passed to the detail fragment under the "data" key.
		Frag_DishDetail frag = new Frag_DishDetail();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		frag.setArguments(bundle);
		showFrag(frag);
	}

	/**
	 * curType comes from onClick: 1 for breakfast, 2 for lunch and 3 for supper; the search
	 * fragment also receives selectCal.
	 */
	private void showSearchFrag(int curType) {
		Frag_Search fragSearch = new Frag_Search();
		fragSearch.setSelectCal(selectCal);
		fragSearch.setAdd2BoxView(false);
		fragSearch.setCurType(curType);
		showFrag(fragSearch);
	}

	/**
	 * 体重
	 */
	private void addWeight() {
		// Opens a numeric input with decimals enabled for entering the day's weight.
		LsNumInputDialog valueInput = new LsNumInputDialog(mContext);
		valueInput.setValueExtent(110, 30);
		valueInput.setShowDecimal(true);
		valueInput.setOnWindowListener(new LsNumInputDialog.OnWindowClose() {

			@Override
			public void onWindowClose(boolean isConfirm, float value) {
				if (isConfirm) {
					// The label is updated before the server replies, so it shows the new value
					// even if the save then fails.
					recordWeightText.setText(value + "kg");
					// Weight is saved through the same body-parameter request as girths, under
					// code "10".
					uploadBodyParams("10", value);
					// The plan check starts alongside the upload, without waiting for it to
					// finish.
					checkNewPlan(value);
				}
			}
		});
		valueInput.show();
	}

	/**
	 * 是否符合计划
	 * 
	 * @param value
	 */
	private void checkNewPlan(final float value) {
		// Sends an empty request and compares the entered weight with the plan's weightTarget.
		RequestParams params = new RequestParams();
		HttpUtil.post(params, RequestCommand.REQUEST_USER_GETMYPLAN,
				new BaseListener() {
					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}

					@Override
					public void onComplete(String content) {
						closeProgressDialog();
						try {
							Gson gson = new Gson();
							JsonObject jo = gson.fromJson(content,
									JsonObject.class);
							float targetWeight = jo.get("weightTarget")
									.getAsFloat();
							// Reaching the target includes equality: with a target of 60, entries
							// of 59.5 or 60 raise the dialog and 60.1 does not; confirming opens
							// HealthActivity.
							if (value <= targetWeight) {
								LsJudgeDialog dialog = new LsJudgeDialog(
										mContext, new LsJudgeDialog.JudgeListener() {

											@Override
											public void onclick(View v,
													boolean isConfirm) {
												if (isConfirm) {
													Intent i = new Intent();
													i.setClass(mContext,
															HealthActivity.class);
													startActivity(i);
												}
											}
										});
								dialog.setContentText("您已达到目标体重，是否需要重新计划？");
								dialog.setTitle("目标体重已达成");
								dialog.setBtnText("取消", "确定");
								dialog.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							LsToast.show(mContext, "系统错误："
									+ e.getLocalizedMessage());
						}
					}
				});
	}

	/**
	 * Saves one body value for selectCal and, on success, toasts and reloads the day.
	 */
	private void uploadBodyParams(String code, float value) {
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("code", code);
		params.put("value", value + "");
		// The date comes from selectCal when the request is built, not when the dialog opened.
		params.put("date", StringUtil.getCalendar2Day(selectCal));

		HttpUtil.post(params, RequestCommand.REQUEST_RECORD_SAVEBODYPARAM,
				new BaseListener() {
					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}

					@Override
					public void onComplete(String content) {
						closeProgressDialog();
						LsToast.show(mContext, "记录成功");
						// The reload replaces the weight label set earlier in addWeight with the
						// server's value.
						refreshView();
					}
				});
	}

	/**
	 * 围度
	 * 
	 * @param data
	 * @param curCode
	 */
	private void addGirth(String data, String curCode) {
		// data is the measurements text from the last day load; curCode is null from the panel
		// button or a row's code when a row is tapped.
		final LsGirthDiaolog girthDialog = new LsGirthDiaolog(mContext, data);
		girthDialog.setCurCode(curCode);
		girthDialog.setAddGirthListener(new LsGirthDiaolog.AddGirthListener() {

			@Override
			public void cancel() {
			}

			@Override
			public void add(String codeData, String valueData) {
				showProgressDialog();
				RequestParams params = new RequestParams();
				params.put("code", codeData);
				params.put("value", valueData);
				// Each girth value is saved for selectCal through the same request used for
				// weight.
				params.put("date", StringUtil.getCalendar2Day(selectCal));

				HttpUtil.post(params, RequestCommand.REQUEST_RECORD_SAVEBODYPARAM,
						new BaseListener() {
							@Override
							public void onError(String err) {
								closeProgressDialog();
								LsToast.show(mContext, err);
							}

							@Override
							public void onComplete(String content) {
								closeProgressDialog();
								// The dialog closes only after a successful save, so on error it
								// stays open for another try.
								girthDialog.dismiss();
								refreshView();
							}
						});
			}
		});

		girthDialog.show();
	}

	/**
	 * Asks for confirmation, then deletes the girth record by id and reloads the day.
	 */
	private void delBodyParams(final int id) {
		LsJudgeDialog dialog = new LsJudgeDialog(mContext,
				new LsJudgeDialog.JudgeListener() {

					@Override
					public void onclick(View v, boolean isConfirm) {
						if (isConfirm) {
							showProgressDialog();
							RequestParams params = new RequestParams();
							params.put("id", id + "");
							HttpUtil.post(params,
									RequestCommand.REQUEST_RECORD_DELBODYPARAM,
									new BaseListener() {
										@Override
										public void onError(String err) {
											closeProgressDialog();
											LsToast.show(mContext, err);
										}

										@Override
										public void onComplete(String content) {
											closeProgressDialog();
											LsToast.show(mContext, "删除成功");
											refreshView();
										}
									});
						}
					}
				});
		dialog.setContentText("确定删除本条记录信息？");
		dialog.setTitle("删除围度记录");
		dialog.setBtnText("取消", "确定");
		dialog.show();
	}
}
