/*
 * Gender step of the health data entry flow. It shows a two-image 3D switcher and writes gender
 * code "10" (image 0) or "20" (any other image) into the userInfoBean shared on HealthActivity.
 * The starting image comes from the stored gender, and it is written back at once, so the bean
 * holds a value even if the user never swipes. The right title button moves to the next step
 * through showFragNext.
 */
package com.lorvatro.jn100.lemeng.fragment.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.view.switchimage.Image3DSwitchView;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;

import roboguice.inject.InjectView;

/**
 * 功能描述：健康信息录入界面（选择性别）
 *
 */
public class Frag_HealthSex extends BaseFragment {

	private HealthActivity healthActivity;

	@InjectView(R.id.plan_choose_sex_switchimage)
	private Image3DSwitchView imageSwitchView;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_health_sex, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		healthActivity = (HealthActivity) getActivity();
		initTitle();
		initView();
	}

	private void initView() {
		initChooseSex();
	}

	private void initTitle() {
		setTitle("选择性别");
		setTitleLeftVisible(false, "");
		setTitleRightVisible(true, getResources().getString(R.string.title_right_next));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left button is hidden by initTitle, but a click on it would still go to onBack.
		case R.id.app_left:
			// 返回
			onBack();
			break;
		case R.id.app_right:
			// 下一步
			healthActivity.showFragNext();
			break;

		default:
			break;
		}
	}


	private void initChooseSex(){

		// Only a stored "20" selects the woman image; null or any other value falls to the man
		// image and is saved as "10".
		if(healthActivity.userInfoBean.getGender()!=null&&healthActivity.userInfoBean.getGender().equals("20")){
			imageSwitchView.setCurrentImage(1);
			// Called straight away so the bean matches the shown image before any swipe.
			chooseSex(false);
		}else{
			imageSwitchView.setCurrentImage(0);
			chooseSex(true);
		}
		imageSwitchView.setLessThreePicture(true);
		imageSwitchView.setmListener(new Image3DSwitchView.OnImageSwitchListener() {

			@Override
			public void onImageSwitch(int currentImage) {
				// Index 0 means man, and every other index means woman.
				if(currentImage==0){
					chooseSex(true);
				}else{
					chooseSex(false);
				}
			}

		});
	}

	public void chooseSex(boolean isMan){
		if(isMan){
			LogUtils.v(TAG, "性别选择为 ： 男");
			healthActivity.userInfoBean.setGender("10");
		}else {
			LogUtils.v(TAG, "性别选择为 ： 女");
			healthActivity.userInfoBean.setGender("20");
		}
	}


	@Override
	public boolean onBack() {
		healthActivity.showBack();
		return true;
	}
}
