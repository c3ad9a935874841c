/*
 * Activity-level step of the health data entry flow. It shows five man or woman pictures in a 3D
 * switcher, chosen by the gender code in the shared userInfoBean. Switching to image 0 to 4 writes
 * level "10" to "50" into the bean and shows the matching title and description. The starting
 * image comes from the stored level, or from a default of "20" when none is stored. After setup,
 * the listener is called once by hand so that the text and bean match. refreshView applies the
 * pictures again, for the case where the gender changed after this step was built.
 */
package com.lorvatro.jn100.lemeng.fragment.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.view.switchimage.Image3DSwitchView;
import com.lorvatro.view.switchimage.Image3DView;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.widget.LsTextView;

import roboguice.inject.InjectView;

/**
 * 功能描述：健康信息录入界面（选择运动量）
 *
 */
public class Frag_HealthSportlevel extends BaseFragment {

	private HealthActivity healthActivity;

	@InjectView(R.id.sportlevelTextTitle)
	private LsTextView title;
	@InjectView(R.id.sportlevelTextDsc)
	private LsTextView dsc;

	@InjectView(R.id.sportlevelImageDView1)
	private Image3DView slvImg1;
	@InjectView(R.id.sportlevelImageDView2)
	private Image3DView slvImg2;
	@InjectView(R.id.sportlevelImageDView3)
	private Image3DView slvImg3;
	@InjectView(R.id.sportlevelImageDView4)
	private Image3DView slvImg4;
	@InjectView(R.id.sportlevelImageDView5)
	private Image3DView slvImg5;

	@InjectView(R.id.plan_choose_sportlevel_switchimage)
	private Image3DSwitchView imageSwitchView;

	/**
	 * Index of the shown image. The default 1 matches the default level "20", and the switch
	 * listener keeps it current.
	 */
	private int curImg = 1;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_health_sportlevel, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		healthActivity = (HealthActivity) getActivity();
		initTitle();
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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


	private void initTitle() {
		// The left and right button labels are fixed literals here, not string resources.
		setTitle(getResources().getString(R.string.health_data_title_sportlevel));
		setTitleLeftVisible(true, "上一步");
		setTitleRightVisible(true, "下一步");

	}
	
	private void initView() {
		initChooseSportlevel();
	}

	/* 刷新数据 */
	@Override
	public void refreshView(){
		// 设置运动量
		if(healthActivity.userInfoBean.getGender().equals("10")){
			// Gender "10" gets the man pictures and any other value gets the woman ones; a null
			// gender makes equals throw NullPointerException.
			slvImg1.setImageResource(R.drawable.plan_man_1);
			slvImg2.setImageResource(R.drawable.plan_man_2);
			slvImg3.setImageResource(R.drawable.plan_man_3);
			slvImg4.setImageResource(R.drawable.plan_man_4);
			slvImg5.setImageResource(R.drawable.plan_man_5);
		} else {
			slvImg1.setImageResource(R.drawable.plan_woman_1);
			slvImg2.setImageResource(R.drawable.plan_woman_2);
			slvImg3.setImageResource(R.drawable.plan_woman_3);
			slvImg4.setImageResource(R.drawable.plan_woman_4);
			slvImg5.setImageResource(R.drawable.plan_woman_5);
		}

		// postInvalidate asks each image to redraw, so the new drawables appear without the
		// switcher being rebuilt.
		slvImg1.postInvalidate();
		slvImg2.postInvalidate();
		slvImg3.postInvalidate();
		slvImg4.postInvalidate();
		slvImg5.postInvalidate();

	}


	/**
	 * 功能描述：选择运动量</BR>
	 */
	private void  initChooseSportlevel() {
		// 设置运动量
				if(healthActivity.userInfoBean.getGender().equals("10")){
					// Same gender rule as in refreshView: "10" is man, everything else is woman,
					// and null throws.
					slvImg1.setImageResource(R.drawable.plan_man_1);
					slvImg2.setImageResource(R.drawable.plan_man_2);
					slvImg3.setImageResource(R.drawable.plan_man_3);
					slvImg4.setImageResource(R.drawable.plan_man_4);
					slvImg5.setImageResource(R.drawable.plan_man_5);
				} else {
					slvImg1.setImageResource(R.drawable.plan_woman_1);
					slvImg2.setImageResource(R.drawable.plan_woman_2);
					slvImg3.setImageResource(R.drawable.plan_woman_3);
					slvImg4.setImageResource(R.drawable.plan_woman_4);
					slvImg5.setImageResource(R.drawable.plan_woman_5);
				}

				// A missing or empty level becomes "20", with the lv1 text and image 1; curImg is
				// left at its default of 1.
				if (healthActivity.userInfoBean.getActlevel() == null || healthActivity.userInfoBean.getActlevel().length() < 1) {
					healthActivity.userInfoBean.setActlevel("20");
					// 初始化文字详情
					title.setText(R.string.dialog_sportslevel_lv1);
					dsc.setText(R.string.dialog_sportslevel_lv1_dsc);
					imageSwitchView.setCurrentImage(1);
				} else {
					// the stored level picks the image: "10" to "50" are 0 to 4
					curImg = Integer.parseInt(healthActivity.userInfoBean.getActlevel()) / 10 - 1;
					// For example, "30" gives 30 / 10 - 1 = 2. A non-numeric level throws
					// NumberFormatException. Values outside "10" to "50" give an index outside 0
					// to 4, which the listener's default case ignores.
					imageSwitchView.setCurrentImage(curImg);
				}

				Image3DSwitchView.OnImageSwitchListener listener = new Image3DSwitchView.OnImageSwitchListener() {

					@Override
					public void onImageSwitch(int currentImage) {
						// curImg is updated before the switch, so it always follows the last image
						// reported, even for indexes the switch ignores.
						curImg = currentImage;
						switch (currentImage) {
						case 0:
							title.setText(R.string.dialog_sportslevel_lv0);
							dsc.setText(R.string.dialog_sportslevel_lv0_dsc);
							healthActivity.userInfoBean
									.setActlevel("10");
							break;
						case 1:
							title.setText(R.string.dialog_sportslevel_lv1);
							dsc.setText(R.string.dialog_sportslevel_lv1_dsc);
							healthActivity.userInfoBean
									.setActlevel("20");
							break;
						case 2:
							title.setText(R.string.dialog_sportslevel_lv2);
							dsc.setText(R.string.dialog_sportslevel_lv2_dsc);
							healthActivity.userInfoBean
									.setActlevel("30");
							break;
						case 3:
							title.setText(R.string.dialog_sportslevel_lv3);
							dsc.setText(R.string.dialog_sportslevel_lv3_dsc);
							healthActivity.userInfoBean
									.setActlevel("40");
							break;
						case 4:
							title.setText(R.string.dialog_sportslevel_lv4);
							dsc.setText(R.string.dialog_sportslevel_lv4_dsc);
							healthActivity.userInfoBean
									.setActlevel("50");
							break;
						// Indexes outside 0 to 4 change neither the text nor the stored level.
						default:
							break;
						}
					}

				};
				// Right after registration, the listener is invoked once directly with curImg.
				// This refreshes the text, and the bean gets the level code for that index, even
				// without a swipe.
				imageSwitchView.setmListener(listener);
				// 显示所选运动量的文字
				listener.onImageSwitch(curImg);
			}

	@Override
	public boolean onBack() {
		// Back only asks the host to return to the previous step; the chosen level stays in the
		// bean.
		healthActivity.showBack();
		return true;
	}

}
