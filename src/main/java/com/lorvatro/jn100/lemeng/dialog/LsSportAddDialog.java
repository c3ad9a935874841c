/*
 * Builds a bottom-anchored dialog from one sport's JSON record. Each constructor runs init, which
 * sizes the window and then fills every view from sportDetailStr, so all views are ready before
 * show is called. A wheel drives curValue, and the time and energy labels are recomputed from a
 * per-unit energy rate each time it moves. A failed parse marks the data unread, so show does
 * nothing. Confirming writes curValue back into the JSON and hands it, with the logo's screen
 * position, to AddDishListener; the collect button flips its icon at once and posts the sport id.
 */
package com.lorvatro.jn100.lemeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.view.LsTextView;
import com.lorvatro.view.TuneWheel;
import com.ixrelix.core.utils.ImageLoaderUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.LsUtil;
import com.ixrelix.core.utils.StringUtil;

/**
 * Bottom dialog for adding a sport entry. It parses the JSON in sportDetailStr, lets the user pick
 * a value on the wheel, and shows the energy for it. On confirm, the choice is written back as
 * "curValue" and passed to the listener.
 */
public class LsSportAddDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private AddDishListener addDishListener;
	// 本地信息
	private String sportDetailStr;
	// 计算最终结果
	private int defaultValue = 10;
	/**
	 * Amount chosen on the wheel; it starts at 10 and is replaced by a saved curValue from the
	 * JSON when one is present.
	 */
	private int curValue = defaultValue;
	private int timeOne;
	private int energyOne;
	/**
	 * Energy for one unit, computed as energy divided by num; for example, energy 300 over num 60
	 * gives 5.0.
	 */
	private float energyPerUnit;
	/**
	 * Read from the JSON "id" and sent as the only parameter of the collect request.
	 */
	private int sportId;
	/** Cleared when the data cannot be read; show() then leaves the dialog closed. */
	private boolean dataRead = true;
	// view
	private TuneWheel tuneWheel;
	private LsTextView timeValue;
	private LsTextView timeUnit;
	private LsTextView energyValue;
	private LsTextView collect;
	private LsTextView unit;
	private LsTextView name;
	private LsTextView level;
	private ImageView sportLogo;
	// 这是头部的界面
	private LsTextView leftText;
	private LsTextView rightText;
	private LsTextView titleText;

	/**
	 * Ignores cancelable and cancelListener. Like the theme constructor, it leaves sportDetailStr
	 * null before init parses it.
	 */
	protected LsSportAddDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.progressdialogStyle);
		mContext = context;
		init();
	}

	public LsSportAddDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();

	}

	public LsSportAddDialog(Context context, String data) {
		super(context, R.style.progressdialogStyle);
		mContext = context;
		sportDetailStr = data;
		init();

	}

	/**
	 * Called from every constructor, so the layout, window size and view data are all set before
	 * the caller can reach the dialog.
	 */
	private void init() {
		// 核心
		setContentView(R.layout.dialog_sport_add);
		Window window = getWindow();
		// 底部居中显示
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// 设置宽高
		int w = (int) (LsAppConfig.SCREEN_WIDTH * 0.9);
		int h = (int) (LsAppConfig.SCREEN_HEIGHT * 0.9);
		window.setLayout(w, h);
		window.setWindowAnimations(R.style.drop_bottomdialog_anim); // 添加动画

		// 视图
		initView();

	}

	private void initView() {
		sportLogo = (ImageView) findViewById(R.id.dialog_sport_add_logo);
		leftText = (LsTextView) findViewById(R.id.app_left);
		rightText = (LsTextView) findViewById(R.id.app_right);
		titleText = (LsTextView) findViewById(R.id.app_title);
		name = (LsTextView) findViewById(R.id.dialog_sport_add_name);
		unit = (LsTextView) findViewById(R.id.dialog_sport_add_unit);
		collect = (LsTextView) findViewById(R.id.dialog_sport_add_collect);
		level = (LsTextView) findViewById(R.id.dialog_sport_add_level);
		tuneWheel = (TuneWheel) findViewById(R.id.dialog_sport);
		timeValue = (LsTextView) findViewById(R.id.dialog_sport_time_value);
		timeUnit = (LsTextView) findViewById(R.id.dialog_sport_time_unit);
		energyValue = (LsTextView) findViewById(R.id.dialog_sport_energy_value);

		collect.setOnClickListener(this);

		leftText.setOnClickListener(this);
		rightText.setOnClickListener(this);

		titleText.setText("添加运动");
		// The left header button carries the yes image and confirms; the right one carries the no
		// image and cancels, as routed in onClick.
		Drawable leftDraw = mContext.getResources().getDrawable(R.drawable.add_dish_yesbtn_selector);
		leftDraw.setBounds(0, 0, leftDraw.getIntrinsicWidth(), leftDraw.getIntrinsicHeight());
		leftText.setCompoundDrawables(leftDraw, null, null, null);
		leftText.setText("");
		Drawable rightDraw = mContext.getResources().getDrawable(R.drawable.add_dish_nobtn_selector);
		rightDraw.setBounds(0, 0, rightDraw.getIntrinsicWidth(), rightDraw.getIntrinsicHeight());
		rightText.setCompoundDrawables(rightDraw, null, null, null);
		rightText.setText("");

		initViewData();

	}

	/**
	 * Any missing key or wrong type in the JSON throws into the catch below, which shows a toast,
	 * clears dataRead and dismisses.
	 */
	private void initViewData() {
		try {
			// 解析
			Gson gson = new Gson();
			JsonObject jo = gson.fromJson(sportDetailStr, JsonObject.class);
			timeOne = jo.get("num").getAsInt();
			// energyOne is only shown in the unit label; the energy math below uses energyPerUnit
			// instead.
			energyOne = (int) StringUtil.getNumberFloat(jo.get("energy").getAsFloat(), 0);
			sportId = jo.get("id").getAsInt();
			ImageLoaderUtils.loadImageView(jo.get("image").getAsString(), sportLogo);
			name.setText(jo.get("name").getAsString());

			// With energyOne 300 and num 60, this builds a colored "300大卡" followed by "/60" and
			// the unit string.
			String unitStr = "";
			unitStr += ("<font color='#ff8a00'>");
			unitStr += (energyOne);// 获取热量值
			unitStr += ("大卡");
			unitStr += ("</font>");
			unitStr += ("/" + timeOne + jo.get("unit").getAsString());

			unit.setText(unitStr);

			// 运动强度
			switch (jo.get("strength").getAsInt()) {
			// Strength 10, 20 and 30 pick the green, yellow and red icon above the level text; any
			// other value leaves it without one.
			case 10:
				Drawable greenDraw = mContext.getResources().getDrawable(R.drawable.ic_green_mid);
				greenDraw.setBounds(0, 0, greenDraw.getIntrinsicWidth(), greenDraw.getIntrinsicHeight());
				level.setCompoundDrawables(null, greenDraw, null, null);
				break;
			case 20:
				Drawable yellowDraw = mContext.getResources().getDrawable(R.drawable.ic_yellow_mid);
				yellowDraw.setBounds(0, 0, yellowDraw.getIntrinsicWidth(), yellowDraw.getIntrinsicHeight());
				level.setCompoundDrawables(null, yellowDraw, null, null);
				break;
			case 30:
				Drawable redDraw = mContext.getResources().getDrawable(R.drawable.ic_red_mid);
				redDraw.setBounds(0, 0, redDraw.getIntrinsicWidth(), redDraw.getIntrinsicHeight());
				level.setCompoundDrawables(null, redDraw, null, null);
				break;
			}
			// A saved choice is recognised by isCollect together with curValue, while a fresh
			// record uses collect. The chosen key sets the collect icon and the tag that onClick
			// reads: 1 for collected, 0 for not.
			String collectKey = "";
			if (jo.has("isCollect") && jo.has("curValue")) {
				collectKey = "isCollect";
				curValue = jo.get("curValue").getAsInt();
				timeValue.setText(curValue + "");

				int countEnergy = (int) (curValue * energyPerUnit);
				energyValue.setText(countEnergy + "");
				// Making the saved value the default lets the lines below restore both labels and
				// the wheel from it.
				defaultValue = curValue;
			} else if (jo.has("collect")) {
				collectKey = "collect";
			}

			if (jo.has(collectKey)) {
				if (!jo.get(collectKey).getAsBoolean()) {
					Drawable cDraw = mContext.getResources().getDrawable(R.drawable.add_dish_collect_no);
					cDraw.setBounds(0, 0, cDraw.getIntrinsicWidth(), cDraw.getIntrinsicHeight());
					collect.setCompoundDrawables(null, cDraw, null, null);
					collect.setTag(0);
				} else {
					Drawable cDraw = mContext.getResources().getDrawable(R.drawable.add_dish_collect_yes);
					cDraw.setBounds(0, 0, cDraw.getIntrinsicWidth(), cDraw.getIntrinsicHeight());
					collect.setCompoundDrawables(null, cDraw, null, null);
					collect.setTag(1);
				}
			} else {
				Drawable cDraw = mContext.getResources().getDrawable(R.drawable.add_dish_collect_yes);
				cDraw.setBounds(0, 0, cDraw.getIntrinsicWidth(), cDraw.getIntrinsicHeight());
				collect.setCompoundDrawables(null, cDraw, null, null);
				collect.setTag(1);
			}

			// Runs after the branch above, so both labels always end up computed from
			// defaultValue; for example, energy 300, num 60 and a default of 10 show 10 and 50. A
			// num of 0 does not throw here, because the division is done in float.
			energyPerUnit = jo.get("energy").getAsFloat() / jo.get("num").getAsInt();
			int countEnergy = (int) (defaultValue * energyPerUnit);
			timeValue.setText(defaultValue + "");
			timeUnit.setText(jo.get("unit").getAsString());
			energyValue.setText(countEnergy + "");
			tuneWheel.initViewParam(defaultValue, 0, 120, 2);
			tuneWheel.setValueChangeListener(new TuneWheel.OnValueChangeListener() {

				@Override
				public void onValueChange(float value) {
					// The cast drops the fraction, so 12.7 becomes 12; the energy is truncated the
					// same way.
					curValue = (int) value;
					timeValue.setText(curValue + "");

					int countEnergy = (int) (curValue * energyPerUnit);
					energyValue.setText(countEnergy + "");

				}

				@Override
				public void onAnimChangeEnd(float finalValue) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			LsToast.show(mContext, "系统异常请重试");
			// Set before dismiss so that a later show call keeps this dialog closed.
			dataRead = false;
			dismiss();
		}

	}

	@Override
	public void show() {
		if (dataRead)
			super.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The yes button confirms the choice; the no button goes through onBackPressed so that the
		// listener hears cancel.
		case R.id.app_left:
		case R.id.dialog_dish_add_btn:
			addSport();
			break;
		case R.id.app_right:
			onBackPressed();
			break;
		// ************************************** 动作区 *******************************
		case R.id.dialog_sport_add_collect:
			// The tag was set in initViewData. The old state and the shown icon are kept so the
			// error callback can put both back.
			final int collectState = (Integer) collect.getTag();
			final Drawable cShown = collect.getCompoundDrawables()[1];
			// The icon flips before the request returns. onError shows the message and flips it back.
			if (collectState == 1) {
				Drawable cDraw = mContext.getResources().getDrawable(R.drawable.add_dish_collect_no);
				cDraw.setBounds(0, 0, cDraw.getIntrinsicWidth(), cDraw.getIntrinsicHeight());
				collect.setCompoundDrawables(null, cDraw, null, null);
				collect.setTag(0);
			} else {
				Drawable cDraw = mContext.getResources().getDrawable(R.drawable.add_dish_collect_yes);
				cDraw.setBounds(0, 0, cDraw.getIntrinsicWidth(), cDraw.getIntrinsicHeight());
				collect.setCompoundDrawables(null, cDraw, null, null);
				collect.setTag(1);

			}

			RequestParams params = new RequestParams();
			// The same request is sent whether the sport is being collected or uncollected; only
			// the id goes with it.
			params.put("id", sportId + "");
			HttpUtil.post(params, RequestCommand.REQUEST_SPORTS_COLLECT, new BaseListener() {
				@Override
				public void onError(String err) {
					LsToast.show(mContext, err);
					collect.setCompoundDrawables(null, cShown, null, null);
					collect.setTag(collectState);
				}

				@Override
				public void onComplete(String json) {
					// Uses the state from before the click, so a sport that was collected reports
					// a cancel.
					if (collectState == 1) {
						LsToast.show(mContext, "取消成功！");
					} else {
						LsToast.show(mContext, "收藏成功！");
					}

				}
			});

			break;

		default:
			break;
		}

	}

	/**
	 * Parses sportDetailStr afresh and stores curValue into it; initViewData reads that key back,
	 * together with isCollect, to restore a saved choice.
	 */
	private void addSport() {

		// 回调后sportDetailStr要用
		Gson gson = new Gson();
		JsonObject jo = gson.fromJson(sportDetailStr, JsonObject.class);
		jo.addProperty("curValue", curValue);
		sportDetailStr = gson.toJson(jo);

		if (addDishListener != null) {
			// Passes the logo's top-left corner on screen, a size of 80dp converted to pixels, and
			// the updated JSON.
			int[] location = new int[2];
			sportLogo.getLocationOnScreen(location);
			addDishListener.add(sportLogo.getDrawable(), location[0], location[1], LsUtil.dip2px(mContext, 80), sportDetailStr);
		}
		// Dismisses whether or not a listener is set.
		dismiss();
	}

	// *****************************************************************************************************************

	/**
	 * 接口
	 */
	public interface AddDishListener {
		// Drawble 图片信息
		// rt 左上角参数
		public void add(Drawable drawable, int rx, int ry, int size, String dishDetail);

		public void cancel();
	}

	// ****************************************************************************

	public AddDishListener getAddDishListener() {
		return addDishListener;
	}

	public void setAddDishListener(AddDishListener addDishListener) {
		this.addDishListener = addDishListener;
	}

	@Override
	public void onBackPressed() {
		// Tells the listener first; super then cancels the dialog. The no button also reaches this
		// path.
		if (addDishListener != null) {
			addDishListener.cancel();
		} else {
			LsToast.show(mContext, "监听为null");
		}
		super.onBackPressed();
	}

}
