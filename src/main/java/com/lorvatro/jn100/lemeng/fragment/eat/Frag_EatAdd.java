/*
 * Lets the user add food to the meal boxes during a meal. The box view is given EatActivity's
 * shared boxDishList in the TYPE_TANG_ADD state with dragging off. Live Bluetooth readings from
 * weightData set each of the four boxes' current weight. Pressing start computes every dish's
 * total weight put into its box, writes the list back to EatActivity and switches to the eating
 * fragment. Back also returns to that fragment. A lost connection or a missing device offers
 * either a reconnect or an upload of the meal data.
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
import com.lorvatro.view.boxview.BoxDish;
import com.lorvatro.view.boxview.BoxGroupView;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;

import roboguice.inject.InjectView;

public class Frag_EatAdd extends BaseFragmentBle {
	@InjectView(R.id.boxGroupView)
	private BoxGroupView boxGroupView;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_eat_fill, null);

		return view;
	}
	
	@InjectView(R.id.app_title)
	private LsTextView title;

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		initView();
	}

	private void initView() {
		initBoxView();
	}

	private void initBoxView() {
		((EatActivity) getActivity()).setBoxViewHW(boxGroupView);
		
		// 盒子拖动支持
		boxGroupView.setDragChange(false);

		boxGroupView.setBoxGroupState(BoxConstant.TYPE_TANG_ADD);

		boxGroupView.setBoxDishList(((EatActivity)getActivity()).boxDishList);
		
		// Every callback only logs the box index; adding, deleting, opening or replacing a dish
		// triggers nothing else here.
		boxGroupView.setBoxCallback(new BoxGroupView.BoxCallback() {
			@Override
			public void onDishAdd(int boxIndex) {
				LogUtils.i("onDishAdd boxIndex = " + boxIndex);
			}

			@Override
			public void onDishDelete(int boxIndex) {
				LogUtils.i("onDishDelete boxIndex = " + boxIndex);
			}

			@Override
			public void onDishDetail(int boxIndex, int dishid) {
				LogUtils.i("onDishDetail boxIndex = " + boxIndex);
			}

			@Override
			public void onDishReplace(int boxIndex) {
				LogUtils.i("onDishReplace boxIndex = " + boxIndex);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		/** 开始用餐 */
		case R.id.frag_eat_fill_starteat:
			// 先处理一下量
			for (int i = 0; i < 4; i++) {
				// Expects at least four slots in the box list; empty (null) slots are skipped.
				BoxDish dish = boxGroupView.getBoxDishList()[i];
				if (dish != null){
					//这样得出总的称重量
					int intoWeight = dish.getCurrWeight()+dish.getEated();
					// The total put into the box is what is on the scale now plus what has already
					// been eaten: 120 on the scale and 80 eaten gives 200.
					dish.setIntoWeight(intoWeight);
				}
			}
			
			((EatActivity) getActivity()).boxDishList = boxGroupView
					.getBoxDishList();
			// 显示开始用餐
			((EatActivity) getActivity()).showEatingFrag();
			break;

		}
	}

	@Override
	public boolean onBack() {
		((EatActivity) getActivity()).showEatingFrag();
		// Back always goes to the eating fragment and reports the event as handled.
		return true;
	}

	/**
	 * 蓝牙回调当前称重数据
	 * 
	 * @param data
	 */
	@Override
	public void weightData(int[] data) {
		// data must have at least four entries; entry i is the reading for box i.
		for (int i = 0; i < 4; i++) {
			System.out.println("at " + getClass().getName() + " data = "
					+ data[i]);
			boxGroupView.getBoxItems()[i].setCurrWeight(data[i]);
		}
	}
	
	
	@Override
	public void connectSuccess() {
		super.connectSuccess();
		closeBlueToothDialog();
	}

	@Override
	public void connectFail() {
		super.connectFail();
		// Confirming shows the scanning dialog and reconnects to the stored device MAC. Cancelling
		// uploads the meal through EatActivity's eatingFrag when there is one; otherwise it shows
		// a toast asking for manual entry and closes the activity.
		showBlueToothDialog(LsBluetoothMsgType.EatingBreak,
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
							// The instanceof test comes before the casts, so a host that is not
							// EatActivity takes the toast-and-finish branch instead of failing on
							// the cast.
							if(getActivity() instanceof EatActivity
									&& ((EatActivity) getActivity()).eatingFrag != null){
								((EatActivity) getActivity()).eatingFrag.uploadDishData((EatActivity)getActivity());
							}else{
								LsToast.show(mContext, "用餐数据异常上传失败，请手动录入！");
								getActivity().finish();
							}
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
		// Same reconnect-or-upload choice as connectFail, with the message used when no device is
		// found during a meal.
		showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDeviceInEating,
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
							if(getActivity() instanceof EatActivity
									&& ((EatActivity) getActivity()).eatingFrag != null){
								((EatActivity) getActivity()).eatingFrag.uploadDishData((EatActivity)getActivity());
							}else{
								LsToast.show(mContext, "用餐数据异常上传失败，请手动录入！");
								getActivity().finish();
							}
						}
					}
				});
	}

}
