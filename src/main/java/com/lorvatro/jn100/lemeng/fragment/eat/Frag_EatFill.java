/*
 * Shows the planned dishes in four boxes while food is weighed into them, with live readings
 * arriving through weightData. The start button branches on EatActivity.isTakeFood. In that mode
 * it posts the date, meal type and per-box dish ids, then closes the activity on success.
 * Otherwise it requires getFilledWeightCount() of at least 10, copies each box's current weight
 * into its into-weight, saves the list to EatActivity and opens the eating screen. Back empties
 * the boxes and returns to the allot screen, and Bluetooth failures offer a reconnect or close the
 * activity.
 */
package com.lorvatro.jn100.lemeng.fragment.eat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.EatActivity;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.fragment.BaseFragmentBle;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.jn100.lemeng.utils.LsBluetoothMsgType;
import com.lorvatro.view.LsTextView;
import com.lorvatro.view.boxview.BoxConstant;
import com.lorvatro.view.boxview.BoxDish;
import com.lorvatro.view.boxview.BoxGroupView;
import com.lorvatro.view.boxview.LsBoxFoodBean;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;

import java.util.Calendar;

import roboguice.inject.InjectView;

public class Frag_EatFill extends BaseFragmentBle {

	@InjectView(R.id.app_title)
	private LsTextView title;

	@InjectView(R.id.boxGroupView)
	private BoxGroupView boxGroupView;
	@InjectView(R.id.frag_eat_fill_starteat)
	private Button startBtn;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_eat_fill, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		initView();
	}

	private void initView() {
		title.setText("盛饭");
		setTitleLeftVisible(true, "返回");
		setTitleRightVisible(false, "");
		// The button label matches the branch onClick will take for the same flag.
		if (((EatActivity) getActivity()).isTakeFood) {
			startBtn.setText("结束带饭");
		} else {
			startBtn.setText("开始用餐");
		}
		initBoxView();
	}

	private void initBoxView() {
		EatActivity main = (EatActivity) getActivity();
		main.setBoxViewHW(boxGroupView);
		boxGroupView.setDragChange(true);// 增加拖拽换位置功能开关
		boxGroupView.setBoxGroupState(BoxConstant.TYPE_TANG_FILL);
		// Reads the list the choose screen stored on EatActivity, including the catering weights
		// set from the server reply.
		boxGroupView.setBoxDishList(((EatActivity) getActivity()).boxDishList);

		// All four callbacks are empty, so box taps have no action on this screen.
		boxGroupView.setBoxCallback(new BoxGroupView.BoxCallback() {

			@Override
			public void onDishReplace(int boxpos) {

			}

			@Override
			public void onDishDetail(int boxpos, int id) {
			}

			@Override
			public void onDishDelete(int boxpos) {

			}

			@Override
			public void onDishAdd(int boxpos) {

			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.frag_eat_fill_starteat:
			// 带饭
			if (((EatActivity) getActivity()).isTakeFood) {
				uploadTakeFood();
			} else {
				// 开始用餐
				if (boxGroupView.getFilledWeightCount() < 10) {
					// 10g
					LsToast.show(mContext, "饭盒盛入不能重量小于10g");
				} else {
					// Takes the scale reading at this moment as the into-weight of each filled
					// box, skipping empty ones. The loop assumes four slots.
					for (int i = 0; i < 4; i++) {
						BoxDish boxDish = boxGroupView.getBoxDishList()[i];
						if (boxDish != null) {
							int curWeight = boxDish.getCurrWeight();
							boxDish.setIntoWeight(curWeight);
						}
					}
					((EatActivity) getActivity()).boxDishList = boxGroupView.getBoxDishList();
					((EatActivity) getActivity()).showEatingFrag();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 上传带饭的数据
	 */
	private void uploadTakeFood() {
		String ids = "";
		// Unlike the plan request, empty boxes send 0 so each id keeps its box position. Boxes
		// [12, empty, 7, empty] give "12,0,7,0".
		for (int i = 0; i < 4; i++) {
			BoxDish boxDish = boxGroupView.getBoxDishList()[i];
			if (boxDish != null) {
				ids += boxDish.getDishId();
				ids += ",";
			} else {
				ids += 0;
				ids += ",";
			}
		}
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		RequestParams params = new RequestParams();
		params.put("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
		params.put("meal_type", ((EatActivity) getActivity()).curType + "");
		params.put("dish_ids", ids);
		showProgressDialog();
		// On success the whole activity finishes. On error the screen stays and shows the server
		// message.
		HttpUtil.post(params, RequestCommand.REQUEST_MEAL_SAVEBROUGHTDINING, new BaseListener() {

			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}

			@Override
			public void onComplete(String content) {
				closeProgressDialog();
				LsToast.show(mContext, "带饭结束");
				getActivity().finish();
			}
		});

	}

	/**
	 * 返回
	 */
	@Override
	public boolean onBack() {
		// Empties all four boxes before leaving, so the next fill starts from a blank view.
		boxGroupView.setBoxDishList(new LsBoxFoodBean[4]);
		((EatActivity) getActivity()).showAllotFrag();
		return true;
	}

	@Override
	public void weightData(int[] data) {
		System.out.println("at " + getClass().getName() + " data = " + data);
		// Expects at least four readings, one per box in order. Each reading becomes the current
		// weight of the matching box item.
		for (int i = 0; i < 4; i++) {
			System.out.println("at " + getClass().getName() + " data = " + data[i]);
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
		// Yes reconnects to the stored MAC as in the choose screen. No closes the whole activity
		// instead of stepping back.
		showBlueToothDialog(LsBluetoothMsgType.ConnectFail, new LsJudgeDialog.JudgeListener() {

			@Override
			public void onclick(View v, boolean isConfirm) {
				if (isConfirm) {// 是
					showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
					EatActivity main = (EatActivity) getActivity();
					main.sendConnectOrder(UserManager.deviceInfo.getMac());
				} else {
					closeBlueToothDialog();
					getActivity().finish();
				}
			}
		});
	}

	@Override
	public void connectAbort() {
		// Uses the same dialog flow as a failed connection.
		connectFail();
	}

	@Override
	public void scanNotFindDevice() {
		super.scanNotFindDevice();
		// Offers the same choice as connectFail, opened with the not-found message.
		showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDevice, new LsJudgeDialog.JudgeListener() {

			@Override
			public void onclick(View v, boolean isConfirm) {
				if (isConfirm) {// 是
					showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
					EatActivity main = (EatActivity) getActivity();
					main.sendConnectOrder(UserManager.deviceInfo.getMac());
				} else {
					closeBlueToothDialog();
					getActivity().finish();
				}
			}
		});
	}
}
