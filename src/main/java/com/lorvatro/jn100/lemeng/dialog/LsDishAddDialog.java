/*
 * Shows one dish from a JSON detail string in a bottom-anchored dialog, lets the user choose an
 * eaten weight and toggle a server-side favourite, then hands the dish back through
 * AddDishListener. The constructor runs init, which sizes the window and calls initView; initView
 * wires the clicks and calls initViewData, which fills the views from the JSON. If the JSON cannot
 * be read, dataRead is cleared and show() does nothing. setEdit and setAdd2BoxView must be called
 * before show(), because show() reads them to pick which buttons and panels are visible.
 */
package com.lorvatro.jn100.lemeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.view.LsTextView;
import com.ixrelix.core.utils.ImageLoaderUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.LsUtil;

public class LsDishAddDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private ImageView dishLogo;
	private Button dishAddBtn;
	private LsTextView leftText, rightText, titleText, name, unit, collect,
			level;
	private ImageView levelImg;
	private LinearLayout noBoxBtn, valuePanel;
	private LsTextView weightValue, energyValue;


	private String dishDetailStr;
	/**
	 * Kilocalories per 100 g, read from energyWeightRate.energy; shown energy is energyUnit *
	 * grams / 100, so 250 kcal at 150 g gives 375.
	 */
	private float energyUnit = 0;
	/**
	 * When true, addDish needs no weight and passes dishDetailStr to the listener unchanged.
	 */
	private boolean isAdd2BoxView = false;
	private boolean isEdit = false;

	private AddDishListener addDishListener;
	private int dishId;
	/**
	 * Zero means no weight has been chosen, and addDish refuses to continue outside box view.
	 */
	private int eatWeight = 0;
	/** Cleared when the detail cannot be read; show() then leaves the dialog closed. */
	private boolean dataRead = true;


	public interface AddDishListener {
		void add(Drawable drawable, int x, int y, int size, String dishDetail);

		void cancel();

		void detail(String dishDetail);
	}

	public LsDishAddDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	public LsDishAddDialog(Context context, String detailStr) {
		super(context, R.style.progressdialogStyle);
		mContext = context;
		this.dishDetailStr = detailStr;
		init();
	}

	protected LsDishAddDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.progressdialogStyle);
		mContext = context;
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_dish_add);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// The window takes 90% of the screen width and height given by LsAppConfig, anchored to
		// the bottom centre.
		int width = (int) (LsAppConfig.SCREEN_WIDTH * 0.9);
		int height = (int) (LsAppConfig.SCREEN_HEIGHT * 0.9);
		window.setLayout(width, height);
		window.setWindowAnimations(R.style.drop_bottomdialog_anim);
		initView();

	}

	private void initView() {
		dishLogo = (ImageView) findViewById(R.id.dialog_dish_add_logo);
		dishAddBtn = (Button) findViewById(R.id.dialog_dish_add_btn);
		leftText = (LsTextView) findViewById(R.id.app_left);
		rightText = (LsTextView) findViewById(R.id.app_right);
		titleText = (LsTextView) findViewById(R.id.app_title);
		name = (LsTextView) findViewById(R.id.dialog_dish_add_name);
		unit = (LsTextView) findViewById(R.id.dialog_dish_add_unit);
		collect = (LsTextView) findViewById(R.id.dialog_dish_add_collect);
		level = (LsTextView) findViewById(R.id.dialog_dish_add_level);
		levelImg = (ImageView) findViewById(R.id.dialog_dish_add_level_img);
		noBoxBtn = (LinearLayout) findViewById(R.id.dialog_dish_add_btn_nobox);
		valuePanel = (LinearLayout) findViewById(R.id.dialog_dish_add_value_panel);
		weightValue = (LsTextView) findViewById(R.id.dialog_dish_add_weight_value);
		energyValue = (LsTextView) findViewById(R.id.dialog_dish_add_energy_value);
		findViewById(R.id.dialog_dish_add_btn_nobox)
				.setOnClickListener(this);
		findViewById(R.id.dialog_dish_add_deatil).setOnClickListener(this);
		findViewById(R.id.dialog_dish_add_btn_change_value)
				.setOnClickListener(this);
		collect.setOnClickListener(this);
		dishAddBtn.setOnClickListener(this);
		leftText.setOnClickListener(this);
		rightText.setOnClickListener(this);
		// The header's left button confirms through addDish and its right button cancels through
		// onBackPressed; both show only their selector icons, so their text is cleared.
		titleText.setText("添加饮食");
		Drawable left = mContext.getResources().getDrawable(
				R.drawable.add_dish_yesbtn_selector);
		left.setBounds(0, 0, left.getIntrinsicWidth(),
				left.getIntrinsicHeight());
		leftText.setCompoundDrawables(left, null, null, null);
		leftText.setText("");
		Drawable right = mContext.getResources().getDrawable(
				R.drawable.add_dish_nobtn_selector);
		right.setBounds(0, 0, right.getIntrinsicWidth(),
				right.getIntrinsicHeight());
		rightText.setCompoundDrawables(right, null, null, null);
		rightText.setText("");
		initViewData();
	}

	private void initViewData() {
		try {
			Gson gson = new Gson();
			// Each key read below must exist, because JsonObject.get returns null for a missing
			// key and the chained getAs call then throws. Any such failure lands in the catch
			// block.
			JsonObject jo = gson.fromJson(dishDetailStr, JsonObject.class);
			dishId = jo.get("dishid").getAsInt();
			ImageLoaderUtils.loadImageView(jo.get("mainpic").getAsString(), dishLogo);
			name.setText(jo.get("dishname").getAsString());
			String unitStr = "";
			unitStr += "<font color='#ff8a00'>";
			energyUnit = jo.get("energyWeightRate").getAsJsonObject().get("energy").getAsFloat();
			// The energy is truncated to an int for display, so 52.7 shows as 52大卡/100克.
			unitStr += (int) energyUnit;
			unitStr += "大卡";
			unitStr += "</font>";
			unitStr += "/100克";
			unit.setText(unitStr);
			// light values 0, 1 and 2 select green, yellow and red; any other value leaves the
			// icon and label as the layout defines them.
			switch (jo.get("light").getAsInt()) {
			case 0:
				levelImg.setImageResource(R.drawable.ic_green_mid);
				level.setText("推荐");
				break;
			case 1:
				levelImg.setImageResource(R.drawable.ic_yellow_mid);
				level.setText("适量");
				break;
			case 2:
				levelImg.setImageResource(R.drawable.ic_red_mid);
				level.setText("少吃");
				break;
			default:
				break;
			}
			// The tag stores the favourite state as 0 or 1, so onClick can toggle it without
			// parsing the JSON again.
			if (jo.get("collect").getAsInt() == 0) {
				Drawable collectDraw = mContext.getResources().getDrawable(
						R.drawable.add_dish_collect_no);
				collectDraw.setBounds(0, 0, collectDraw.getIntrinsicWidth(),
						collectDraw.getIntrinsicHeight());
				collect.setCompoundDrawables(null, collectDraw, null, null);
				collect.setTag(0);
			} else {
				Drawable collectDraw = mContext.getResources().getDrawable(
						R.drawable.add_dish_collect_yes);
				collectDraw.setBounds(0, 0, collectDraw.getIntrinsicWidth(),
						collectDraw.getIntrinsicHeight());
				collect.setCompoundDrawables(null, collectDraw, null, null);
				collect.setTag(1);
			}
			// eatWeight is present when the dish already carries a chosen weight; for example, 150
			// g at 250 kcal/100 g fills 150 and 375.
			if (jo.has("eatWeight")) {
				float value = jo.get("eatWeight").getAsFloat();
				weightValue.setText((int) value + "");
				energyValue.setText((int) (energyUnit * value / 100f) + "");
				eatWeight = (int) value;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LsToast.show(mContext, "系统异常请重试");
			// Clearing the flag makes the later show() call return early, so the dismiss below
			// leaves the dialog closed.
			dataRead = false;
			dismiss();
		}

	}

	@Override
	public void show() {
		if (!dataRead)
			return;
		// Edit mode always shows the weight panel; dishAddBtn keeps whatever visibility the layout
		// gives it.
		if (isEdit) {
			valuePanel.setVisibility(View.VISIBLE);
			noBoxBtn.setVisibility(View.GONE);
		} else {
			if (isAdd2BoxView) {
				noBoxBtn.setVisibility(View.GONE);
				dishAddBtn.setVisibility(View.VISIBLE);
			} else {
				noBoxBtn.setVisibility(View.VISIBLE);
				dishAddBtn.setVisibility(View.GONE);
			}
		}
		super.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			addDish();
			break;
		case R.id.app_right:
			onBackPressed();
			break;
		case R.id.dialog_dish_add_collect:
			// The old state and icon are captured before the optimistic flip below, so onError can
			// put both back exactly.
			final int collectState = (Integer) collect.getTag();
			final Drawable shownDraw = collect.getCompoundDrawables()[1];
			if (collectState == 1) {
				Drawable collectDraw = mContext.getResources().getDrawable(
						R.drawable.add_dish_collect_no);
				collectDraw.setBounds(0, 0, collectDraw.getIntrinsicWidth(),
						collectDraw.getIntrinsicHeight());
				collect.setCompoundDrawables(null, collectDraw, null, null);
				collect.setTag(0);
			} else {
				Drawable collectDraw = mContext.getResources().getDrawable(
						R.drawable.add_dish_collect_yes);
				collectDraw.setBounds(0, 0, collectDraw.getIntrinsicWidth(),
						collectDraw.getIntrinsicHeight());
				collect.setCompoundDrawables(null, collectDraw, null, null);
				collect.setTag(1);
			}
			// The request goes out after the icon has already changed; only an error reverts it.
			RequestParams params = new RequestParams();
			params.put("dish_id", dishId + "");
			HttpUtil.post(params, RequestCommand.REQUEST_DISH_COLLECT,
					new BaseListener() {

						@Override
						public void onError(String err) {
							LsToast.show(LsDishAddDialog.this.mContext, err);
							// the server's state did not change: the icon flips back
							collect.setCompoundDrawables(null, shownDraw, null, null);
							collect.setTag(collectState);
						}

						@Override
						public void onComplete(String result) {
							// collectState is the state before the click, so 1 means the dish was
							// a favourite and has just been removed.
							if (collectState == 1) {
								LsToast.show(LsDishAddDialog.this.mContext, "取消成功！");
							} else {
								LsToast.show(LsDishAddDialog.this.mContext, "收藏成功！");
							}

						}
					});
			break;
		case R.id.dialog_dish_add_deatil:
			if (addDishListener != null) {
				addDishListener.detail(dishDetailStr);
			}
			break;
		case R.id.dialog_dish_add_btn:
			addDish();
			break;
		case R.id.dialog_dish_add_btn_nobox:
		case R.id.dialog_dish_add_btn_change_value:
			LsNumInputDialog valueInput = new LsNumInputDialog(mContext);
			// The input dialog is limited to values from 10 to 999 grams.
			valueInput.setValueExtent(10f, 999f);
			valueInput
					.setOnWindowListener(new LsNumInputDialog.OnWindowClose() {

						@Override
						public void onWindowClose(boolean isConfirm, float value) {
							if (isConfirm) {
								// Confirming a weight swaps the no-box button for the value panel
								// and recomputes the energy. For example, 200 g at 80 kcal/100 g
								// gives 160.
								valuePanel.setVisibility(View.VISIBLE);
								noBoxBtn.setVisibility(View.GONE);
								weightValue.setText((int)value + "");
								energyValue.setText((int) (energyUnit * value / 100.0f)
										+ "");
								eatWeight = (int) value;
							}
						}
					});
			valueInput.show();
			break;
		default:
			break;
		}
	}
	
	private void addDish(){
		// Outside box view the chosen weight is written into the JSON, so the listener receives it
		// inside the detail string.
		if(!isAdd2BoxView){
			if (eatWeight == 0) {
				LsToast.show(mContext, "请输入重量");
				return;
			}
			Gson gson = new Gson();
			// The string is parsed again on each add, and addProperty overwrites any earlier
			// eatWeight, so repeated adds keep a single weight field.
			JsonObject jo = gson.fromJson(dishDetailStr, JsonObject.class);
			jo.addProperty("eatWeight", eatWeight);
			dishDetailStr = gson.toJson(jo);
		}
		if (addDishListener != null) {
			// The listener gets the logo drawable, its on-screen position and an 80 dp size in
			// pixels, so it can start an animation from where the logo sits.
			int[] location = new int[2];
			dishLogo.getLocationOnScreen(location);
			addDishListener.add(dishLogo.getDrawable(), location[0],
					location[1], LsUtil.dip2px(mContext, 80f), dishDetailStr);

		}
		// The dialog closes after a successful add even when no listener is set.
		dismiss();
	}

	public AddDishListener getAddDishListener() {
		return addDishListener;
	}

	public void setAddDishListener(AddDishListener addDishListener) {
		this.addDishListener = addDishListener;
	}

	/**
	 * The right header button also comes here, so cancel fires before the dialog closes.
	 */
	@Override
	public void onBackPressed() {
		// cancel runs before super.onBackPressed, so the listener hears about it while the dialog
		// is still open.
		if (addDishListener != null) {
			addDishListener.cancel();
		} else {
			LsToast.show(mContext, "监听为null");
		}
		super.onBackPressed();
	}

	public boolean isAdd2BoxView() {
		return isAdd2BoxView;
	}

	/**
	 * Read only in show() and addDish, so a change takes effect at the next show or add.
	 */
	public void setAdd2BoxView(boolean isAdd2BoxView) {
		this.isAdd2BoxView = isAdd2BoxView;
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Checked only when show() runs, so it must be set before the dialog is shown.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

}
