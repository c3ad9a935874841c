/*
 * Lets the user put dishes into four boxes and asks the server for a meal plan for them. Adding or
 * replacing a box opens Frag_Search for that box index. The chosen dish comes back through
 * setBundleData and is written into the box on view creation and on each refresh. The start button
 * posts the dish ids and meal type, then stores portion weights, three scores and the standard
 * object on EatActivity and switches to the allot screen. Bluetooth connect failures offer a
 * reconnect with the stored device MAC or step back.
 */
package com.lorvatro.jn100.lemeng.fragment.eat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.EatActivity;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.fragment.BaseFragmentBle;
import com.lorvatro.jn100.lemeng.fragment.dish.Frag_Search;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.jn100.lemeng.utils.LsBluetoothMsgType;
import com.lorvatro.view.LsTextView;
import com.lorvatro.view.boxview.BoxDish;
import com.lorvatro.view.boxview.BoxGroupView;
import com.lorvatro.view.boxview.LsBoxFoodBean;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;

import java.util.Calendar;

import roboguice.inject.InjectView;

public class Frag_EatChoose extends BaseFragmentBle {

	@InjectView(R.id.app_title)
	private LsTextView title;

	@InjectView(R.id.boxGroupView)
	private BoxGroupView boxGroupView;

	/**
	 * Dish handed back from the search screen, holding "dish" data and a "boxIndex". It is set
	 * from outside through setBundleData and read in initView and refreshView.
	 */
	private Bundle bundleData;
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_eat_choose, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		initView();
	}

	private void initView() {

		setTitleLeftVisible(true, "返回");
		setTitleRightVisible(false, "");
		setTitle("选择食物");
		getDataFromBundle();
		initBoxView();

	}

	private void initBoxView() {
		EatActivity main = (EatActivity) getActivity();
		main.setBoxViewHW(boxGroupView);
		boxGroupView.setDragChange(true);
		boxGroupView.setBoxGroupState(10);
		// Starts with four empty slots. The later loops walk these four positions.
		boxGroupView.setBoxDishList(new LsBoxFoodBean[4]);
		// Add and replace both open the search screen for the tapped box. The box index travels
		// with it so the picked dish can return to the same slot. Detail and delete do nothing
		// here.
		boxGroupView.setBoxCallback(new BoxGroupView.BoxCallback() {

			@Override
			public void onDishReplace(int boxpos) {
				Frag_Search frag = new Frag_Search();
				frag.setSelectCal(Calendar.getInstance());
				frag.setAdd2BoxView(true);
				frag.setBoxIndex(boxpos);
				frag.setCurType(((EatActivity) getActivity()).curType);
				showFrag(frag);
			}

			@Override
			public void onDishDetail(int boxpos, int id) {

			}

			@Override
			public void onDishDelete(int boxpos) {

			}

			@Override
			public void onDishAdd(int boxpos) {
				Frag_Search frag = new Frag_Search();
				frag.setSelectCal(Calendar.getInstance());
				frag.setAdd2BoxView(true);
				frag.setBoxIndex(boxpos);
				frag.setCurType(((EatActivity) getActivity()).curType);
				showFrag(frag);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.frag_eat_choose_startdish:
			// The server call needs at least one dish id, so an all-empty basket only shows a
			// toast.
			if(boxGroupView.getFilledBoxCount() > 0){
				startDish();
			}else{
				LsToast.show(mContext, "请选择至少一道菜肴后再进行智能配餐！");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 刷新箱内的数据
	 */
	@Override
	public void refreshView() {
		super.refreshView();
		// The bundle is not cleared, so each refresh writes the same dish into the same box again.
		getDataFromBundle();
	}

	private void getDataFromBundle() {
		Bundle bundle = bundleData;
		if (bundle != null) {
			// Without a "dish" key nothing changes. If parsing throws, setBoxDishInGroup is
			// skipped and the box keeps its old content.
			if (bundle.containsKey("dish")) {
				// 获取到要添加到菜篮子的数据
				int boxIndex = bundle.getInt("boxIndex");
				String dishData = bundle.getString("dish");

				try {
					LsBoxFoodBean foodBean = LsBoxFoodBean.createByDishData(dishData);
					boxGroupView.setBoxDishInGroup(boxIndex, foodBean);
				} catch (Exception e) {
					e.printStackTrace();
					LsToast.show(mContext, "数据解析异常，请重试");
				}
			}
		}
	}

	/**
	 * 开始配餐
	 */
	private void startDish() {
		String ids = "";
		int curType = ((EatActivity) getActivity()).curType;
		BoxDish[] listDish = boxGroupView.getBoxDishList();
		((EatActivity) getActivity()).boxDishList = boxGroupView.getBoxDishList();
		// Joins the ids of filled boxes only and skips empty ones. Boxes [12, empty, 7, empty]
		// give "12,7,", and the trailing comma is then cut to "12,7".
		for (BoxDish dish : listDish) {
			if (dish != null) {
				ids += dish.getDishId();
				ids += ",";
			}
		}
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
		}

		RequestParams params = new RequestParams();
		params.put("meal_type", curType + "");
		params.put("dish_ids", ids);
		showProgressDialog();
		// The progress dialog shown above is closed first on both the error and the success path.
		HttpUtil.post(params, RequestCommand.REQUEST_DISH_EVALUATION, new BaseListener() {

			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}

			@Override
			public void onComplete(String content) {
				closeProgressDialog();
				// A missing key or wrong JSON type throws into the catch, so some weights may
				// already be set when the error toast shows. On success the scores are stored in
				// the order effect, nutrition, satiety as strings before showAllotFrag, and
				// standard is stored right after it.
				try {
					Gson gson = new Gson();
					JsonObject jo = gson.fromJson(content, JsonObject.class);
					JsonArray ja = jo.get("dishes").getAsJsonArray();
					// Each returned dish sets the weight of the first box with the same id, and
					// the break stops at that box. Boxes the response does not mention keep their
					// weight.
					for (JsonElement je : ja) {
						int id = je.getAsJsonObject().get("id").getAsInt();
						int weight = je.getAsJsonObject().get("weight").getAsInt();
						for (BoxDish dish : ((EatActivity) getActivity()).boxDishList) {
							if (dish != null && dish.getDishId() == id) {
								dish.setCateringWeight(weight);
								break;
							}
						}
					}
					((EatActivity) getActivity()).mealScores[0] = jo.get("effect").getAsFloat() + "";
					((EatActivity) getActivity()).mealScores[1] = jo.get("nutrition").getAsFloat() + "";
					((EatActivity) getActivity()).mealScores[2] = jo.get("satiety").getAsFloat() + "";
					((EatActivity) getActivity()).showAllotFrag();
					((EatActivity) getActivity()).joAllElement = jo.get("standard").getAsJsonObject();

				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
					LsToast.show(getActivity(), "系统异常，请重试");
				}
			}
		});
	}

	public Bundle getBundleData() {
		return bundleData;
	}

	public void setBundleData(Bundle bundleData) {
		this.bundleData = bundleData;
	}

	@Override
	public void connectSuccess() {
		super.connectSuccess();
		closeBlueToothDialog();
	}

	@Override
	public void connectFail() {
		super.connectFail();
		// Yes shows the scanning dialog and reconnects to the stored device MAC. No closes the
		// dialog and goes back.
		showBlueToothDialog(LsBluetoothMsgType.ConnectFail, new LsJudgeDialog.JudgeListener() {

			@Override
			public void onclick(View v, boolean isConfirm) {
				if (isConfirm) {// 是
					showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
					EatActivity main = (EatActivity) getActivity();
					main.sendConnectOrder(UserManager.deviceInfo.getMac());
				} else {
					closeBlueToothDialog();
					onBack();
				}
			}
		});
	}

	@Override
	public void connectAbort() {
		// Handled exactly like a failed connection, including the super call inside connectFail.
		connectFail();
	}

	@Override
	public void scanNotFindDevice() {
		super.scanNotFindDevice();
		// Offers the same reconnect-or-back choice as connectFail, opened with the not-found
		// message.
		showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDevice, new LsJudgeDialog.JudgeListener() {

			@Override
			public void onclick(View v, boolean isConfirm) {
				if (isConfirm) {// 是
					showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
					EatActivity main = (EatActivity) getActivity();
					main.sendConnectOrder(UserManager.deviceInfo.getMac());
				} else {
					closeBlueToothDialog();
					onBack();
				}
			}
		});
	}
}
