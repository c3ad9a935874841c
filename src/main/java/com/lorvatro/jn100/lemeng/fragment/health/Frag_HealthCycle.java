/*
 * Offers three plan modes, easy, normal and hard, in a 3D image switcher and records the chosen
 * one on the shared user record in HealthActivity. initThinCycle runs at view creation and again
 * on refreshView. Each run rebuilds six images, posts the current and target weight, and when the
 * reply comes, labels the images with a month count per mode, turns the months into days and
 * selects easy mode. A swipe calls chooseMode, which maps the image position to a mode, updates
 * the title and description, and passes that mode's days to choiceHealthCycle, which writes the
 * plan cycle, start, end and degree. The next button only moves the activity on.
 */
package com.lorvatro.jn100.lemeng.fragment.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.view.switchimage.Image3DSwitchView;
import com.lorvatro.view.switchimage.Image3DView;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.LsViewUtil;
import com.ixrelix.core.utils.StringUtil;
import com.ixrelix.core.widget.LsTextView;

import roboguice.inject.InjectView;

public class Frag_HealthCycle extends BaseFragment {

	@InjectView(R.id.health_cycle_switch)
	private Image3DSwitchView chooseModeSwitch;
	/**
	 * 标题
	 */
	@InjectView(R.id.health_cycle_text_title)
	private LsTextView title;
	
	/**
	 * 描述
	 */
	@InjectView(R.id.health_cycle_text_dsc)
	private LsTextView dsc;
	
	/**
	 * Home Activity
	 */
	private HealthActivity healthActivity;

	/**
	 * 三种模式的图片，各重复两次
	 */
	private Image3DView img1;
	private Image3DView img2;
	private Image3DView img3;
	private Image3DView img4;
	private Image3DView img5;
	private Image3DView img6;

	/**
	 * Cycle values that chooseMode passes to choiceHealthCycle when the user swipes. onComplete
	 * sets them in days from the server's months.
	 */
	private int easyDays = 0;
	/**
	 * Until a reply sets them, these hold 0, 1 and 2, and chooseMode passes them on unchanged if
	 * the user swipes first.
	 */
	private int normalDays = 1;
	private int hardDays = 2;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_health_cycle, null);

		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		
		healthActivity = (HealthActivity) getActivity();

		initTitle();
		initView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.app_right:
			// Nothing is written here; the record keeps whatever choiceHealthCycle last set.
			healthActivity.showFragNext();
			break;

		default:
			break;
		}
	}
	
	private void initTitle() {

		setTitleLeftVisible(true, getResources().getString(R.string.title_right_previous));
		setTitleRightVisible(true, getResources().getString(R.string.title_right_next));
		setTitle(getResources().getString(R.string.health_cycle_title));
	}

	private void initView(View v) {
		initThinCycle();
	}
	
	
	@Override
	public void refreshView() {
		// A refresh rebuilds the images and sends the request again, so changed weights bring new
		// month counts.
		initThinCycle();
	}
	/**
	 * 初始化图片并请求各模式的周期
	 */
	private void initThinCycle() {
		// 初始化图片
		img1 = null;
		img2 = null;
		img3 = null;
		img4 = null;
		img5 = null;
		img6 = null;
		
		// One 150dp square LayoutParams, converted to pixels, is shared by all six images.
		int side = LsViewUtil.dip2px(mContext, 150);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(side, side);
		
		img1 = new Image3DView(mContext, null);
		img1.setImageResource(R.drawable.health_cycle_1);
		img1.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img1.setLayoutParams(lp);
		img1.setVisibility(View.VISIBLE);
		
		img2 = new Image3DView(mContext, null);
		img2.setImageResource(R.drawable.health_cycle_2);
		img2.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img2.setLayoutParams(lp);
		img2.setVisibility(View.VISIBLE);
		
		img3 = new Image3DView(mContext, null);
		img3.setImageResource(R.drawable.health_cycle_3);
		img3.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img3.setLayoutParams(lp);
		img3.setVisibility(View.VISIBLE);

		
		img4 = new Image3DView(mContext, null);
		img4.setImageResource(R.drawable.health_cycle_1);
		img4.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img4.setLayoutParams(lp);
		img4.setVisibility(View.VISIBLE);
		
		img5 = new Image3DView(mContext, null);
		img5.setImageResource(R.drawable.health_cycle_2);
		img5.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img5.setLayoutParams(lp);
		img5.setVisibility(View.VISIBLE);
		
		img6 = new Image3DView(mContext, null);
		img6.setImageResource(R.drawable.health_cycle_3);
		img6.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img6.setLayoutParams(lp);
		img6.setVisibility(View.VISIBLE);

		
		img1.postInvalidate();
		img2.postInvalidate();
		img3.postInvalidate();
		img4.postInvalidate();
		img5.postInvalidate();
		img6.postInvalidate();
		// Old children are removed first, so a refresh replaces the images instead of adding six
		// more.
		chooseModeSwitch.removeAllViews();
		chooseModeSwitch.addView(img1);
		chooseModeSwitch.addView(img2);
		chooseModeSwitch.addView(img3);
		chooseModeSwitch.addView(img4);
		chooseModeSwitch.addView(img5);
		chooseModeSwitch.addView(img6);
		chooseModeSwitch.postInvalidate();
		
		chooseModeSwitch.scrollToNext2();


		showProgressDialog();
		RequestParams params = new RequestParams();
		// Weights are sent as whole numbers; the (int) cast drops any fractional part.
		params.put("weight", "" + (int) healthActivity.userInfoBean.getCurrweight());
		params.put("targetWeight", "" + (int) healthActivity.userInfoBean.getWeighttarget());
		
		// The progress dialog shown above is closed in both the error and the success callbacks.
		HttpUtil.post(params, RequestCommand.REQUEST_APP_CALCDAYS, new BaseListener() {
			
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
					
					// The reply must be a JSON array of at least three objects, each with an
					// integer "month": index 0 is hard, 1 is normal and 2 is easy. A shorter array
					// or a missing field throws before the day fields change, and the catch below
					// handles it.
					JsonArray ja = gson.fromJson(content, JsonArray.class);
					
					
					//轻车熟路
					int easyMonth = ja.get(2).getAsJsonObject().get("month").getAsInt();
					//普通急行
					int normalMonth = ja.get(1).getAsJsonObject().get("month").getAsInt();
					//激速奔跑
					int hardMonth = ja.get(0).getAsJsonObject().get("month").getAsInt();
					// Months become days at a flat 30 per month, so 3 months gives 90 days.
					easyDays = easyMonth * 30;
					normalDays = normalMonth * 30;
					hardDays = hardMonth * 30;
					

					// Each mode's month count is shown on both of its images.
					img1.setText("" + easyMonth);
					img2.setText("" + normalMonth);
					img3.setText("" + hardMonth);

					img4.setText("" + easyMonth);
					img5.setText("" + normalMonth);
					img6.setText("" + hardMonth);

					img1.postInvalidate();
					img2.postInvalidate();
					img3.postInvalidate();
					img4.postInvalidate();
					img5.postInvalidate();
					img6.postInvalidate();

					// Easy mode is selected by default, and its days are passed as the
					// cycle.
					choiceHealthCycle(1, easyDays);
					title.setText(R.string.plan_test_easy_title);
					dsc.setText(R.string.plan_test_easy_dsc);
				} catch (Exception e) {
					
					// A parsing or update failure shows the exception message, and
					// choiceHealthCycle is skipped for this reply.
					LsToast.show(mContext, e.getLocalizedMessage());
				}
			}
		});
		// The swipe listener is set again on each initThinCycle call.
		chooseModeSwitch.setmListener(new Image3DSwitchView.OnImageSwitchListener() {
			@Override
			public void onImageSwitch(int currentImage) {
				// This value is only a placeholder, because chooseMode overwrites its own copy.
				int day = 0;
				// The images hold the three modes twice in order, so positions 0 to 5 map to modes
				// 1, 2, 3, 1, 2, 3; for example, position 4 gives 4 % 3 + 1 = 2, normal mode.
				int index = currentImage % 3 + 1;
				
				chooseMode(day, index);
			}
		});
	}
	
	/**
	 * The incoming day value is replaced by the stored days for the mode. An index outside 1 to 3
	 * keeps the value as passed and leaves the texts alone, and choiceHealthCycle then changes
	 * nothing.
	 */
	private void chooseMode(int day, int index) {
		switch (index) {
		case 1:
			day = easyDays;
			title.setText(R.string.plan_test_easy_title);
			dsc.setText(R.string.plan_test_easy_dsc);
			break;

		case 2:
			day = normalDays;
			title.setText(R.string.plan_test_normal_title);
			dsc.setText(R.string.plan_test_normal_dsc);
			break;

		case 3:
			day = hardDays;
			title.setText(R.string.plan_test_hard_title);
			dsc.setText(R.string.plan_test_hard_dsc);
			break;
		}
		System.out.println("at " + getClass().getName() + " index = " + index + " day = " + day);
		choiceHealthCycle(index, day);
	}

	/**
	 * Mode 1 writes plan cycle 2 and degree "10", mode 2 writes cycle 1 and "20", and mode 3
	 * writes cycle 0 and "30"; any other mode leaves the record unchanged. Each case sets the
	 * start to the current timestamp and the end cycle days later.
	 */
	public void choiceHealthCycle(int mode, int cycle) {
	
		switch (mode) {
		case 1:
			
			healthActivity.userInfoBean.setPlancycle(2);
			healthActivity.userInfoBean.setPlanstart(StringUtil.getCurrentTimestamp());
			// The end adds 86,400 per day, so the timestamp is treated as seconds; 90 days adds
			// 7,776,000.
			healthActivity.userInfoBean.setPlanend(StringUtil.getCurrentTimestamp() + cycle * 24 * 60 * 60);
			healthActivity.userInfoBean.setDegree("10");
			
			break;

		case 2:
			
			healthActivity.userInfoBean.setPlancycle(1);
			healthActivity.userInfoBean.setPlanstart(StringUtil.getCurrentTimestamp());
			healthActivity.userInfoBean.setPlanend(StringUtil.getCurrentTimestamp() + cycle * 24 * 60 * 60);
			healthActivity.userInfoBean.setDegree("20");
			
			break;

		case 3:
			
			healthActivity.userInfoBean.setPlancycle(0);
			healthActivity.userInfoBean.setPlanstart(StringUtil.getCurrentTimestamp());
			healthActivity.userInfoBean.setPlanend(StringUtil.getCurrentTimestamp() + cycle * 24 * 60 * 60);
			healthActivity.userInfoBean.setDegree("30");
			
			break;
		}
	}
	
	@Override
	public boolean onBack() {
		healthActivity.showBack();
		return true;
	}
	
	@Override
	public void onDestroy() {
		//清除图片
		chooseModeSwitch.clear();
		super.onDestroy();
	}
}
