/*
 * Shows the meal-allocation screen. The box view is given EatActivity's boxDishList in the
 * TYPE_TANG_ALLOT state with dragging off. Three scores are read from EatActivity.mealScores and
 * shown out of 10. The start button moves to the fill fragment. Back empties the box view and
 * returns to the choose fragment. Bluetooth weight readings are ignored here, and a failed
 * connection or a missing device offers either a reconnect or closing the activity.
 */
package com.lorvatro.jn100.lemeng.fragment.eat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.EatActivity;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.fragment.BaseFragmentBle;
import com.lorvatro.jn100.lemeng.utils.LsBluetoothMsgType;
import com.lorvatro.view.LsTextView;
import com.lorvatro.view.boxview.BoxConstant;
import com.lorvatro.view.boxview.BoxGroupView;
import com.lorvatro.view.boxview.LsBoxFoodBean;

import roboguice.inject.InjectView;

public class Frag_EatAllot extends BaseFragmentBle {

	@InjectView(R.id.boxGroupView)
	private BoxGroupView boxGroupView;

	@InjectView(R.id.frag_eat_allot_yyjh)
	private LsTextView nutritionText;

	@InjectView(R.id.frag_eat_allot_bfg)
	private LsTextView satietyText;

	@InjectView(R.id.frag_eat_allot_ssxg)
	private LsTextView effectText;
	
	@InjectView(R.id.app_title)
	private LsTextView title;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_eat_allot, null);
		
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		initView();

	}
	
	private void initView() {
		// 设置标题
		setTitleLeftVisible(true, "返回");
		setTitleRightVisible(false, "");
		setTitle("智能配餐");
		
		// The box view is set up before the scores are shown; both read from the hosting
		// EatActivity, so this fragment must be hosted by EatActivity.
		initBoxView();

		// mealScores must hold at least three values, each shown out of 10. mealScores[0] goes to effectText, mealScores[1]
		// to nutritionText and mealScores[2] to satietyText, not in field order.
		effectText.setText(((EatActivity)getActivity()).mealScores[0] + "/10");
		nutritionText.setText(((EatActivity)getActivity()).mealScores[1] + "/10");
		satietyText.setText(((EatActivity)getActivity()).mealScores[2] + "/10");
	}

	private void initBoxView() {
		((EatActivity) getActivity()).setBoxViewHW(boxGroupView);
		
		
		// 盒子拖动支持
		boxGroupView.setDragChange(false);

		// Here the list is set before the group state, the reverse of the order used on the add
		// screen.
		boxGroupView.setBoxDishList(((EatActivity) getActivity()).boxDishList);
		boxGroupView.setBoxGroupState(BoxConstant.TYPE_TANG_ALLOT);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.frag_eat_allot_startfill://开始盛饭
			((EatActivity) getActivity()).showFillFrag();
			break;
		}
	}

	@Override
	public boolean onBack() {
		//赋值为空
		boxGroupView.setBoxDishList(new LsBoxFoodBean[4]);
		((EatActivity) getActivity()).showChooseFrag();
		// The view gets a fresh four-slot array with every slot null; EatActivity's boxDishList
		// field is not reassigned in this method.
		return true;
	}
	
	/**
	 * Weight readings are not used on this screen.
	 */
	@Override
	public void weightData(int[] data) {

	}

	@Override
	public void connectSuccess() {
		super.connectSuccess();
		closeBlueToothDialog();
	}

	@Override
	public void connectFail() {
		super.connectFail();
		// Confirming reconnects to the stored device MAC; cancelling closes the activity with no
		// upload, unlike the eating-time dialogs.
		showBlueToothDialog(LsBluetoothMsgType.ConnectFail,
				new LsJudgeDialog.JudgeListener() {
					@Override
					public void onclick(View v, boolean isConfirm) {
						if (isConfirm) {
							showBlueToothDialog(LsBluetoothMsgType.ScanDevice,
									null);
							((EatActivity) getActivity())
									.sendConnectOrder(UserManager.deviceInfo
											.getMac());
						} else {
							closeBlueToothDialog();
							getActivity().finish();
						}
					}
				});
	}

	@Override
	public void connectAbort() {
		// An aborted connection is handled exactly like a failed one.
		connectFail();
	}

	@Override
	public void scanNotFindDevice() {
		super.scanNotFindDevice();
		// Same reconnect-or-finish choice as connectFail, with the message used when the scan
		// finds no device.
		showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDevice,
				new LsJudgeDialog.JudgeListener() {
					@Override
					public void onclick(View v, boolean isConfirm) {
						if (isConfirm) {
							showBlueToothDialog(LsBluetoothMsgType.ScanDevice,
									null);
							((EatActivity) getActivity())
									.sendConnectOrder(UserManager.deviceInfo
											.getMac());
						} else {
							closeBlueToothDialog();
							getActivity().finish();
						}
					}
				});
	}

}
