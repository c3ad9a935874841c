/*
 * Lets the user pick a birth date from year, month and day pickers and writes it to the user
 * record on the hosting HealthActivity as a year-month-day string. onCoreViewCreated takes the
 * activity and then fills and wires the pickers. Picker positions are kept on the activity, so
 * leaving this step and coming back restores them. Each picker listener updates both its local
 * value and that stored position, and the year and month listeners rebuild the day list to fit the
 * month's length. next() formats the date, stores it and asks the activity for the following step.
 */
package com.lorvatro.jn100.lemeng.fragment.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.view.picker.PickerAdapter;
import com.lorvatro.view.picker.PickerView;
import com.ixrelix.core.fragment.BaseFragment;

import java.util.Calendar;

import roboguice.inject.InjectView;

/**
 * 	选择生日
 */
public class Frag_HealthBirthday extends BaseFragment{

	 
	@InjectView(R.id.health_birthday_img)
	private ImageView img;
	
	@InjectView(R.id.health_birthday_year)
	private PickerView yearPicker;
	@InjectView(R.id.health_birthday_month)
	private PickerView monthPicker;
	@InjectView(R.id.health_birthday_day)
	private PickerView dayPicker;
	/**
	 * Home Activity
	 */
	private HealthActivity healthActivity;

	/**
	 * 选择的生日，年，月，日
	 */
	private int mCurrYear;
	private int mCurrMonth;
	private int mCurrDay;
	
	 String yearStr;
	 String monthStr;
	 String dayStr;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_health_birthday, null);

		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		 
		// The cast requires the host to be a HealthActivity; its userInfoBean and selection
		// indexes are shared with the other health steps.
		healthActivity = (HealthActivity) getActivity();

		initView();
	}

	private void initView() {
		 
		initChooseBirthday();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.app_right:
			next();
			break;

		default:
			break;
		}
	}

	 
	/**
	 * 选择生日
	 */
	private void initChooseBirthday() {
		setTitleLeftVisible(true, "上一步");
		setTitleRightVisible(true, "下一步");
		setTitle("选择生日");

		// Gender code "10" shows the male picture and any other value shows the female one;
		// getGender() must not return null here or this line throws.
		if(healthActivity.userInfoBean.getGender().equals("10")){
			img.setImageResource(R.drawable.plan_man_2);
		}else{
			img.setImageResource(R.drawable.plan_woman_1);
		}
		 
		 // Unit characters for the picker items; every Integer.parseInt below removes them from
		 // the item text first.
		 yearStr = "年";
		 monthStr = "月";
		 dayStr = "日";
		// 年份范围：当前年份往前 60 年到往前 18 年
		yearPicker.setAdapter(new PickerAdapter(Calendar.getInstance().get(Calendar.YEAR) - 60, Calendar.getInstance().get(Calendar.YEAR) - 18, yearStr));
		monthPicker.setAdapter(new PickerAdapter(1, 12, monthStr));
		// The day list starts with 31 entries; the restore path and the year and month listeners
		// replace it with the real month length.
		dayPicker.setAdapter(new PickerAdapter(1, 31, dayStr));
		// A year index below 0 means no saved choice, so the defaults are applied.
		// Otherwise the indexes kept on the activity restore the earlier picks when the user comes
		// back to this step.
		if (healthActivity.mCurrYearSelectPos < 0) {
			
			// Defaults are the year eight positions before the end of the year list, the first
			// month and the first day.
			yearPicker.setSelected(yearPicker.getSize() - 8);
			monthPicker.setSelected(0);
			dayPicker.setSelected(0);

			healthActivity.mCurrYearSelectPos = yearPicker.getSize() - 8;
			healthActivity.mCurrMonthSelectPos = monthPicker.getSelectedIndex();
			healthActivity.mCurrDaySelectPos = dayPicker.getSelectedIndex();
			
			// The default path fills all three values, so next() can use them without reading the
			// pickers again.
			mCurrYear = Integer.parseInt(yearPicker.getSelectedItem().replace(yearStr, ""));
			mCurrMonth = Integer.parseInt(monthPicker.getSelectedItem().replace(monthStr, ""));
			mCurrDay = Integer.parseInt(dayPicker.getSelectedItem().replace(dayStr, ""));
		} else {
			
			// mCurrMonth and mCurrDay stay 0 on this path, so next() reads them back from the
			// pickers; the year and month give the day list its length.
			yearPicker.setSelected(healthActivity.mCurrYearSelectPos);
			mCurrYear = Integer.parseInt(yearPicker.getSelectedItem().replace(yearStr, ""));
			monthPicker.setSelected(healthActivity.mCurrMonthSelectPos);
			Calendar cal = Calendar.getInstance();
			// The month position is also Calendar's zero-based month, because the month list puts
			// 1 at index 0; for example, year 2000 with position 1 is February, which gives 29
			// days.
			cal.set(mCurrYear, healthActivity.mCurrMonthSelectPos, 1);
			dayPicker.setAdapter(new PickerAdapter(1, cal.getActualMaximum(Calendar.DATE), dayStr));
			dayPicker.setSelected(healthActivity.mCurrDaySelectPos);
		}
		
		yearPicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(int index,String text) {
				// The day count is worked out again for the new year with the month now shown, so
				// moving between a leap year and a common year changes February between 29 and 28
				// days.
				mCurrYear = Integer.parseInt(text.replace(yearStr, ""));
				

				// 更新天数
				int days = countDays(mCurrYear, Integer.parseInt(monthPicker.getSelectedItem().replace(monthStr, "")));
				dayPicker.setAdapter(new PickerAdapter(1, days, dayStr));
				
				healthActivity.mCurrYearSelectPos = index;
			}

			/**
			 * 
			 * 根据年 , 月 获取对应的月份 天数
			 */
			private int countDays(int year, int month) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DATE, 1); // today's 29th-31st would roll February into March
				cal.set(Calendar.YEAR, year);
				// Calendar months are zero-based, so a picked month 2 is set as 1; with year 2001,
				// getActualMaximum then returns 28.
				cal.set(Calendar.MONTH, month - 1);
				int maxDay = cal.getActualMaximum(Calendar.DATE);
				return maxDay;
			}
		});

		monthPicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(int index,String text) {
				// The month list starts at 1, so index 0 is month 1.
				mCurrMonth = index + 1;
				
				// 更新天数
				int days = countDays(mCurrYear, Integer.parseInt(monthPicker.getSelectedItem().replace(monthStr, "")));
				dayPicker.setAdapter(new PickerAdapter(1, days, dayStr));
				
				healthActivity.mCurrMonthSelectPos = index;
			}

			/**
			 * 
			 * 根据年 , 月 获取对应的月份 天数
			 */
			private int countDays(int year, int month) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DATE, 1); // today's 29th-31st would roll February into March
				cal.set(Calendar.YEAR, year);
				// This is the same calculation as the year listener's helper: the 1-based month
				// becomes Calendar's 0-based month before the month's last day is read.
				cal.set(Calendar.MONTH, month - 1);
				int maxDay = cal.getActualMaximum(Calendar.DATE);
				return maxDay;
			}
		});

		dayPicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(int index,String text) {
				// Index 0 is day 1, matching the day list, which starts at 1.
				mCurrDay = index + 1;
				
				healthActivity.mCurrDaySelectPos = index;
			}
		});
	}

	/**
	 * 保存生日并进入下一步
	 * @return 
	 */
	public boolean next() {
		
		// A zero in any field means it was not set on this path, for example after restoring saved
		// positions, so all three values are read again from the pickers' current items.
		if (mCurrYear == 0 || mCurrMonth == 0 || mCurrDay == 0) {
			
			mCurrYear = Integer.parseInt(yearPicker.getSelectedItem().replace(yearStr, ""));
			mCurrMonth = Integer.parseInt(monthPicker.getSelectedItem().replace(monthStr, ""));
			mCurrDay = Integer.parseInt(dayPicker.getSelectedItem().replace(dayStr, ""));
		}
		
		
		String monthText = new StringBuilder().append(mCurrMonth).toString();
		// Single-digit months and days get a leading zero: year 1990, month 3 and day 7 give
		// "1990-03-07".
		if (mCurrMonth < 10) {
			
			monthText = "0" + monthText;
		}

		String dayText = new StringBuilder().append(mCurrDay).toString();
		if (mCurrDay < 10) {
			
			dayText = "0" + mCurrDay;
		}
		
		// The birthday is written to the shared record before showFragNext, so the next step
		// already sees it.
		healthActivity.userInfoBean.setBirthday(new StringBuilder().append(mCurrYear).append("-").append(monthText).append("-").append(dayText).toString());
		
		healthActivity.showFragNext();
		// Returns false on every call.
		return false;
	}
	
	@Override
	public boolean onBack() {
		// Returns true on every call after the activity steps back.
		healthActivity.showBack();
		return true;
	}
}
