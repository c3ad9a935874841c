/*
 * Draws one meal box as a card that inflates the box_item layout, shows a BoxDish in one of many
 * numbered states, and forwards taps to a parent BoxGroupView along with the box's index. The
 * current state is held in boxState, and every method switches on it to decide which panel is
 * shown, which dish weight getter is read, and which clicks are accepted. changeState drives the
 * state machine. It first runs the dish hooks keyed on the old state, then stores the new state,
 * hides or shows whole panels, and ends with refreshBoxItem to fill in names and weights. After
 * that, setCurrWeight pushes each new reading into the dish and then calls refreshBoxValue, which
 * rewrites only the numbers for the current state.
 */
package com.lorvatro.view.boxview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.view.LsTextView;
import com.lorvatro.view.RoundScoreView;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Tells lint not to flag calls to APIs newer than the declared minimum SDK anywhere in this class.
 */
@SuppressLint("NewApi")
public class BoxItemView extends FrameLayout implements View.OnClickListener {

	/**
	 * A null dish means the box is empty. Every getter and refresh checks isNotEmpty before
	 * dereferencing it, and an empty box reports 0 weights and an empty name.
	 */
	private BoxDish mDish;
	/**
	 * Receives delete, replace, detail and add callbacks. It may be null, and onClick then does
	 * nothing.
	 */
	private BoxGroupView parentView;
	private FrameLayout boxContentView;
	/**
	 * Handed to every parent callback so the group knows which of its boxes was tapped. It stays 0
	 * until setBoxIndex is called.
	 */
	private int boxIndex = 0;
	/**
	 * Starts at 10, so a fresh box draws as the custom-fill state. Only changeState assigns it,
	 * and the meaning of each code is given in the comment above getWeightData.
	 */
	private int boxState = 10;

	private ImageButton deleteBtn;

	private LinearLayout cusAddView; // 定制时无菜品状态
	// 定制前餐盒
	private LinearLayout cusFillView; // 餐盒，定制时有餐品状态
	private TextView cusWeightFill;// 客户立即称重
	private TextView catWeightFill;// 营养师未定制时显示内容
	private TextView catNameFill;
	private TextView catTextFill;
	private LinearLayout catFillView; // 餐盒，定制后餐其状态
	private TextView cusNameFill;
	// 定制时
	private LinearLayout cusEatView;// 开始吃餐时餐品状态
	private TextView cusWeightEat;
	private TextView cusNameEat;
	private LinearLayout cusEatAddView; // 添加餐品状态
	private TextView cusWeightEatAdd;
	private TextView cusNameEatAdd;

	// 非定制餐盒
	private LinearLayout serShowView;// 非定制时，营养师推荐的一些食物状态
	private TextView serWeightShow;// 营养师定制餐品状态
	private TextView serNameShow;
	private TextView serStandShow;
	private TextView serPercentShow;
	private RoundScoreView serFillPer;
	private RelativeLayout serEatView; // 非定制吃的状态
	private TextView serWeightEat;
	private TextView serNameEat;
	private TextView serPercentEat;
	private RoundScoreView serEatPer;

	/**
	 * The inflated child layout. The allot states swap its background between the selector and the
	 * empty-box drawable.
	 */
	ViewGroup root;

	private ImageView boxNothing;// 空盒子背景

	private ImageView animFrame;// 营养师推荐项的动画

	private LinearLayout allotPanel;
	private LsTextView allotWeight;
	private LsTextView allotWeightUnit;
	private LsTextView allotName;
	private RoundScoreView proScoreView;

	public BoxItemView(Context context) {
		super(context);
		init(context);
	}

	public BoxItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BoxItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflates with attachToRoot false and then adds the view explicitly, so this FrameLayout
		// holds exactly one child: the inflated layout.
		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.box_item, this, false);
		addView(view);
		initView(view);
		// initView works on its parameter rather than this field, so assigning root last is enough
		// as long as no refresh runs before init returns.
		root = view;
	}

	/**
	 * Caches every child view once. The casts assume the layout uses these exact widget types, and
	 * a missing id would leave a field null and fail at the first refresh.
	 */
	private void initView(ViewGroup root) {
		deleteBtn = (ImageButton) root.findViewById(R.id.box_delete);
		boxContentView = (FrameLayout) root.findViewById(R.id.box_content_view);
		cusAddView = (LinearLayout) root.findViewById(R.id.custom_add);

		catFillView = (LinearLayout) root.findViewById(R.id.layout_catering_fill);
		catWeightFill = (TextView) root.findViewById(R.id.weight_catering_fill);
		catNameFill = (TextView) root.findViewById(R.id.name_catering_fill);
		catTextFill = (TextView) root.findViewById(R.id.text_catering_fill);

		cusFillView = (LinearLayout) root.findViewById(R.id.custom_fill);
		cusWeightFill = (TextView) root.findViewById(R.id.weight_custom_fill);
		cusNameFill = (TextView) root.findViewById(R.id.name_custom_fill);

		cusEatView = (LinearLayout) root.findViewById(R.id.custom_eat);
		cusWeightEat = (TextView) root.findViewById(R.id.weight_custom_eat);
		cusNameEat = (TextView) root.findViewById(R.id.name_custom_eat);

		cusEatAddView = (LinearLayout) root.findViewById(R.id.custom_eat_add);
		cusWeightEatAdd = (TextView) root
				.findViewById(R.id.weight_custom_eatadd);
		cusNameEatAdd = (TextView) root.findViewById(R.id.name_custom_eatadd);

		serShowView = (LinearLayout) root.findViewById(R.id.service_show);
		serWeightShow = (TextView) root
				.findViewById(R.id.weight_service_show);
		serNameShow = (TextView) root.findViewById(R.id.name_service_show);
		serStandShow = (TextView) root.findViewById(R.id.stand_service_show);
		serPercentShow = (TextView) root
				.findViewById(R.id.percent_service_show);
		serFillPer = (RoundScoreView) root
				.findViewById(R.id.roundScoreView1);
		// The fill-percent ring's float color is set only here, so state changes never recolor it.
		serFillPer.setFloatColor(Color.rgb(0xfe,0x8c,0x00));
		serEatView = (RelativeLayout) root.findViewById(R.id.service_eat);
		serWeightEat = (TextView) root.findViewById(R.id.weight_service_eat);

		serNameEat = (TextView) root.findViewById(R.id.name_service_eat);

		serPercentEat = (TextView) root
				.findViewById(R.id.percent_service_eat);

		serEatPer = (RoundScoreView) root
				.findViewById(R.id.progress_service_eat);
		animFrame = (ImageView) root.findViewById(R.id.box_enough_frame);

		allotPanel = (LinearLayout) root.findViewById(R.id.custom_allot_eat_panel);
		allotWeight = (LsTextView) root.findViewById(R.id.custom_allot_eat_weight);
		allotWeightUnit = (LsTextView) root.findViewById(R.id.custom_allot_eat_weight_unit);
		allotName = (LsTextView) root.findViewById(R.id.custom_allot_eat_name);
		proScoreView = (RoundScoreView)root.findViewById(R.id.progress_allot_eat);

		boxNothing = (ImageView)root.findViewById(R.id.box_nathing);

		// The delete button and the whole card share one listener, and onClick tells them apart by
		// view id.
		deleteBtn.setOnClickListener(this);
		setOnClickListener(this);

	}

	public void setContentRotation(int angle) {
		// Only the inner content frame is rotated, using the nineoldandroids ViewPropertyAnimator
		// over 240 ms, so the card itself keeps its bounds.
		ViewPropertyAnimator.animate(boxContentView).rotation(angle)
				.setDuration(240).start();
	}

	public void setParentGroup(BoxGroupView view) {
		parentView = view;
	}

	public void setBoxIndex(int index) {
		this.boxIndex = index;
	}

	/**
	 * Replaces the dish and redraws for the unchanged current state, and null empties the box.
	 * Only refreshBoxItem runs, so numbers written solely by refreshBoxValue stay stale until the
	 * next setCurrWeight.
	 */
	public void setBoxDish(BoxDish dish) {
		mDish = dish;
		refreshBoxItem();
	}

	public boolean isNotEmpty() {
		if (mDish == null) {
			return false;
		}
		return true;
	}

	public String getDishName() {
		if (isNotEmpty()) {
			return mDish.getDishName();
		}
		return "";
	}

	// state 10表示自定制,
	// 20表示自定制吃,25表示自定制已填满,30表示自定制加吃,
	// 40表示非自定制添加,50表示非自定制吃;;
	// 60表示加餐吃;80表示营养师.;70表示营养师加餐,90表示营养师已填满
	// 205加餐待分配，210系统待分配，215用户待分配
	public int getWeightData() {
		// Picks a dish weight by state: 10 and 40 read getCurrWeight, 20, 50, 25 and 100 read
		// getEatedWeight, and 80 reads getCateringWeight. Every other code, including 5, 15, 30,
		// 60, 70 and 90, falls through to getEatAddWeight. For example, state 15 fails the first
		// two tests and is not 80, 100 or 25, so it returns getEatAddWeight.
		if (isNotEmpty()) {
			return boxState != 10 && boxState != 40 ?
							boxState != 20 && boxState != 50 ?
									boxState == 80 ?
											mDish.getCateringWeight() :
											boxState == 100 ?
													mDish.getEatedWeight() :
													boxState == 25 ?
															mDish.getEatedWeight() :
															mDish.getEatAddWeight() :
									mDish.getEatedWeight() :
							mDish.getCurrWeight();
		}
		return 0;
	}

	public int getStandWeight() {
		if (isNotEmpty()) {
			// Only the recommended states 40 and 50 use the dish's own standard weight. Any other
			// state with a dish reports a fixed 100.
			return boxState != 40 && boxState != 50 ?
							100 : mDish.getStandWeight();
		}
		return 0;
	}

	/**
	 * State 40 gives the fill percent and state 50 the eat percent, while state 90 gives the
	 * catering weight, which refreshBoxValue then uses as its divisor. All other states and an
	 * empty box give 0.
	 */
	public int getPercentData() {
		if (isNotEmpty()) {
			if (boxState == 40) {
				return mDish.getFillPercent();
			} else if (boxState == 50) {
				return mDish.getEatPercent();
			} else if (boxState == 90) {
				return mDish.getCateringWeight();
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		// The box_delete id means the delete button was tapped, box_replace is a replace control,
		// and any other id, normally the card itself, goes to the default branch.
		switch (v.getId()) {
		case R.id.box_delete: {
			// Deleting is honoured only in states 5, 10, 15, 70 and 80, and only when a dish is
			// present. In other states the button tap is ignored.
			if (boxState == 10 || boxState == 70 || boxState == 80
					|| boxState == 5 || boxState == 15) {
				if (isNotEmpty() && parentView != null) {
					parentView.onDishDelete(boxIndex);
				}
			}
		}
			break;

		case R.id.box_replace: {
			// Replacing is honoured only in states 10 and 40, with a dish and a parent.
			if (boxState == 40 || boxState == 10) {
				if (isNotEmpty() && parentView != null) {
					parentView.onDishReplace(boxIndex);
				}
			}
		}
			break;
		default: {
			// In the editable states, tapping a filled box opens its detail and tapping an empty
			// one asks to add a dish. State 40 only opens detail, and every state not listed here
			// falls to the break and ignores the tap.
			if (boxState == 10 || boxState == 5 || boxState == 15) {
				if (isNotEmpty()) {
					if (parentView != null) {
						parentView.onDishDetail(boxIndex);
					}
				} else {
					if (parentView != null) {
						parentView.onDishAdd(boxIndex);
					}
				}
				return;
			} else if (boxState == 40) {
				if (isNotEmpty()) {
					if (parentView != null) {
						parentView.onDishDetail(boxIndex);
					}
				}
				return;
			} else if (boxState == 70 || boxState == 80) {
				if (isNotEmpty()) {
					if (parentView != null) {
						parentView.onDishDetail(boxIndex);
					}
				} else {
					if (parentView != null) {
						parentView.onDishAdd(boxIndex);
					}
				}
				return;
			}

		}
			break;
		}
	}

	/**
	 * Fills in the panel for the current state from the dish. Most cases only show or hide views
	 * that belong to that state, because hiding other states' panels is done by changeState before
	 * this runs.
	 */
	public void refreshBoxItem() {
		switch (this.boxState) {
		case 5: {
			// State 5 reuses the catering panel but shows only the dish name, with the weight and
			// text lines hidden.
			deleteBtn.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
			if (isNotEmpty()) {
				catFillView.setVisibility(View.VISIBLE);
				cusAddView.setVisibility(View.GONE);
				catWeightFill.setVisibility(View.GONE);
				catNameFill.setText(getDishName());
				catNameFill.setVisibility(View.VISIBLE);
				catTextFill.setVisibility(View.GONE);
			} else {
				catFillView.setVisibility(View.GONE);
				cusAddView.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 10: {// 定制
			deleteBtn.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
			// State 10 shows the name alone. Its weight line stays hidden even though
			// refreshBoxValue keeps writing text into it.
			if (isNotEmpty()) {
				cusFillView.setVisibility(View.VISIBLE);
				cusAddView.setVisibility(View.GONE);
				cusWeightFill.setVisibility(View.GONE);
				cusNameFill.setText(getDishName());
				cusNameFill.setTextColor(getResources().getColor(R.color.light_orange3));
			} else {
				cusFillView.setVisibility(View.GONE);
				cusAddView.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 15: {
			deleteBtn.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
			if (isNotEmpty()) {
				cusFillView.setVisibility(View.VISIBLE);
				cusAddView.setVisibility(View.GONE);
				// For state 15, getWeightData falls through to getEatAddWeight. For example, an
				// eat-add weight of 80 shows "80g".
				cusWeightFill.setText(new StringBuilder()
						.append(getWeightData()).append("g").toString());
				cusWeightFill.setVisibility(View.VISIBLE);
				cusNameFill.setText(getDishName());
				catNameFill.setVisibility(View.GONE);
			} else {
				cusFillView.setVisibility(View.GONE);
				cusAddView.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 20: {// 定制吃
			// States 20 and 25 share the eating panel, both read getEatedWeight, and show the
			// number with no unit.
			cusEatView.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
			if (isNotEmpty()) {
				cusWeightEat.setText(new StringBuilder().append(getWeightData())
						.toString());
				cusNameEat.setText(getDishName());
			}
			break;
		}
		case 25: {
			cusEatView.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
			if (isNotEmpty()) {
				cusWeightEat.setText(new StringBuilder().append(getWeightData())
						.toString());
				cusNameEat.setText(getDishName());
			}
			break;
		}

		case 30: {// 定制加餐吃
			// State 30 shows getEatAddWeight in the add-eat panel without a unit.
			cusEatAddView.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
			if (isNotEmpty()) {
				cusWeightEatAdd.setText(new StringBuilder().append(
						getWeightData()).toString());
				cusNameEatAdd.setText(getDishName());
				int fillColor = Color.rgb(0x26, 0xc3, 0xd6);
				serNameEat.setTextColor(fillColor);
				serEatPer.setFloatColor(fillColor);
			}
			break;
		}
		case 40: {// 添加推荐餐盒
			// The standard weight is formatted into the box_item_recommend_hint string resource.
			// The percent text and ring both take the fill percent, with 100.0f passed alongside
			// to the ring. For example, a fill percent of 45 shows "45".
			serShowView.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
			if (isNotEmpty()) {
				serWeightShow.setVisibility(View.GONE);
				serNameShow.setText(getDishName());
				String hintFormat = getContext().getText(R.string.box_item_recommend_hint).toString();
				serStandShow.setText(String.format(hintFormat,getStandWeight()));
				serPercentShow.setText(""+getPercentData());
				serFillPer.setScoreValue(getPercentData(), 100.0f);
			}
			break;
		}

		case 50: {// 推荐餐盒吃
			// State 50 shows the eaten weight with "g" and the eat percent. The ring receives 0
			// and 1 here, and refreshBoxValue supplies real values once a weight arrives.
			serEatView.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
			if (isNotEmpty()) {
				serWeightEat.setText(new StringBuilder()
						.append(getWeightData()).append("g").toString());
				serNameEat.setText(getDishName());
				serPercentEat.setText("" + getPercentData());
				serEatPer.setScoreValue(00, 1);
				int fillColor = Color.rgb(0x26, 0xc3, 0xd6);
				serNameEat.setTextColor(fillColor);
				serEatPer.setFloatColor(fillColor);
			}
			break;
		}
		case 60: {// 加餐吃
			// State 60 uses the same add-eat panel as state 30 and reads getEatAddWeight.
			cusEatAddView.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
			if (isNotEmpty()) {
				cusWeightEatAdd.setText(new StringBuilder().append(
						getWeightData()).toString());
				cusNameEatAdd.setText(getDishName());
			}
			break;

		}
		case 70: {// 营养师加餐
			// For 70 and 80, this runs after changeState's own switch, so these lines decide the
			// final delete-button and fill-or-add visibility for those states.
			deleteBtn.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
			if (isNotEmpty()) {
				catFillView.setVisibility(View.VISIBLE);
				cusAddView.setVisibility(View.GONE);
				catWeightFill.setVisibility(View.GONE);
				catNameFill.setText(getDishName());
				catTextFill.setVisibility(View.GONE);
			} else {
				catFillView.setVisibility(View.GONE);
				cusAddView.setVisibility(View.VISIBLE);
			}
			break;
		}

		case 80: {// 营养师
			deleteBtn.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
			if (isNotEmpty()) {
				catFillView.setVisibility(View.VISIBLE);
				cusAddView.setVisibility(View.GONE);
				// State 80 reads getCateringWeight, so a catering weight of 150 shows as "150g"
				// above the name and text line.
				catWeightFill.setText(new StringBuilder().append(getWeightData())
						.append("g").toString());
				catWeightFill.setVisibility(View.VISIBLE);
				catNameFill.setText(getDishName());
				catTextFill.setVisibility(View.VISIBLE);
			} else {
				catFillView.setVisibility(View.GONE);
				cusAddView.setVisibility(View.VISIBLE);
			}

			break;
		}

		case 90: {
			// State 90 hides the editing views and reuses the recommended eating panel. The
			// percent text here receives the catering weight from getPercentData until
			// refreshBoxValue replaces it with a computed percent.
			deleteBtn.setVisibility(View.GONE);
			catFillView.setVisibility(View.GONE);
			cusAddView.setVisibility(View.GONE);
			serEatView.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);

			if (isNotEmpty()) {
				serWeightEat.setText(new StringBuilder()
						.append(getWeightData()).append("g").toString());
				serNameEat.setText(getDishName());
				int fillColor = Color.rgb(0xfe, 0x8a, 0x00);
				serNameEat.setTextColor(fillColor);
				serPercentEat
						.setText("" + getPercentData());
			}
		}
			break;
		case 205: {// 加餐待分配盒子
			// An allot box with a dish shows its name and raw catering weight on the selector
			// background. An empty one shows the placeholder image on the empty-box background.
			if (isNotEmpty()) {
				allotPanel.setVisibility(View.VISIBLE);
				root.setBackgroundResource(R.drawable.box_bg_selector);
				allotName.setText(getDishName());
				allotWeight.setText(""+mDish.getCateringWeight());
				allotName.setTextColor(getResources().getColor(R.color.light_orange3));
				allotWeight.setTextColor(getResources().getColor(R.color.light_blue2));
				boxNothing.setVisibility(View.GONE);
			} else {
				allotPanel.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				boxNothing.setVisibility(View.VISIBLE);
				root.setBackgroundResource(R.drawable.box_nothing_01);
			}
		} 
			break;
		case 210: {// 系统待分配盒子
			// State 210 starts at "0%" with the ring hidden. refreshBoxValue computes the real
			// percent once weights arrive.
			if (isNotEmpty()) {
				allotPanel.setVisibility(View.VISIBLE);
				boxNothing.setVisibility(View.GONE);
				root.setBackgroundResource(R.drawable.box_bg_selector);
				allotWeight.setText("0%");
				allotWeightUnit.setVisibility(View.GONE);
				allotName.setText(getDishName());
				proScoreView.setVisibility(View.GONE);
				proScoreView.setScoreValue(10, 35);
			} else {
				proScoreView.setVisibility(View.GONE);
				allotPanel.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				boxNothing.setVisibility(View.VISIBLE);
				root.setBackgroundResource(R.drawable.box_nothing_01);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Rewrites only the changing numbers for the current state and does nothing for an empty box.
	 * States 5, 25, 70, 80 and 205 have no case here, so their text changes only through
	 * refreshBoxItem.
	 */
	public void refreshBoxValue() {
		if (isNotEmpty()) {
			switch (this.boxState) {
			case 10: {// 自定制
				cusWeightFill.setText(new StringBuilder()
						.append(getWeightData()).append("g").toString());
				break;
			}
			case 15:{
				cusWeightFill.setText(new StringBuilder()
				.append(getWeightData()).append("g").toString());
				break;
			}
			case 20: {// 自定制吃
				cusWeightEat.setText(new StringBuilder()
						.append(getWeightData()).toString());
				break;
			}

			case 30: {// 自定制添加餐吃中
				cusWeightEatAdd.setText(new StringBuilder().append(
						getWeightData()).toString());
				break;
			}

			case 40: {// 添加推荐餐盒
				serWeightShow.setText(new StringBuilder().append(
						getWeightData()).append("g").toString());
				serPercentShow.setText(""+getPercentData());
				serFillPer.setScoreValue(getPercentData(),100.0f);
				break;
			}

			case 50: {// 营养师推荐吃前，吃中
				// The recommended eating state recolors the weight, name and ring with one shared
				// color every time a reading arrives.
				int floatColor =  Color.rgb(0x26, 0xc3, 0xd6);
				serEatPer.setFloatColor(floatColor);
				serWeightEat.setTextColor(floatColor);
				serNameEat.setTextColor(floatColor);
				serEatPer.setFloatColor(floatColor);

				serWeightEat.setText(new StringBuilder()
						.append(getWeightData()).append("g").toString());

				// A catering weight of zero or below is replaced by 1 to avoid dividing by zero.
				// For example, an eaten weight of 150 against a catering weight of 200 gives 150 *
				// 100 / 200 = 75.
				int standWeight = mDish.getCateringWeight() <= 0 ? 1 : mDish
						.getCateringWeight();
				int percent = getWeightData() * 100 / standWeight;
				serPercentEat.setText(""+percent);
				
				serEatPer.setScoreValue(getWeightData(),standWeight);
				
				break;
			}
			case 60: {// 加餐吃中
				cusWeightEatAdd.setText(new StringBuilder().append(
						getWeightData()).toString());
				break;
			}

			case 90: {// 营养师已填满
				int fillColor = Color.rgb(0xfe, 0x8a, 0x00);
				serWeightEat.setText(new StringBuilder()
						.append(getWeightData()).append("g").toString());
				// For 90, getPercentData returns the catering weight, and getWeightData returns
				// the eat-add weight. For example, 60 against 240 gives 25, and a catering weight
				// of 0 becomes a divisor of 1.
				int standWeight = getPercentData() <= 0 ? 1 : getPercentData();
				int percent = getWeightData() * 100 / standWeight;
				serPercentEat.setText(""+percent);
				serEatPer.setScoreValue(getWeightData(), getPercentData());
				serEatPer.setFloatColor(fillColor);
				serWeightEat.setTextColor(fillColor);
				break;
			}
			case 210:{// 系统待分配盒子
				if (isNotEmpty()) {
					allotPanel.setVisibility(View.VISIBLE);
					boxNothing.setVisibility(View.GONE);
					root.setBackgroundResource(R.drawable.box_bg_selector);
					// The percent is current weight over catering weight, truncated by integer
					// division. For example, 100 of 300 shows "33%". Only exactly 0 is replaced by
					// 1, so negative catering weights are divided as they are.
					int fillWeight = mDish.getCurrWeight();
					int standWeight = mDish.getCateringWeight();
					standWeight = standWeight == 0 ? 1 : standWeight;
					int percent = fillWeight * 100 /standWeight ;
					String percentStr = percent + "%";
					allotWeight.setText(""+percentStr);
					allotWeightUnit.setVisibility(View.GONE);
					allotName.setText(getDishName());
					proScoreView.setVisibility(View.GONE);
					proScoreView.setScoreValue(10, 35);
				} else {
					allotPanel.setVisibility(View.GONE);
					deleteBtn.setVisibility(View.GONE);
					proScoreView.setVisibility(View.GONE);
					boxNothing.setVisibility(View.VISIBLE);
					root.setBackgroundResource(R.drawable.box_nothing_01);
				}
			}
				break;
			case 215:{// 用户待分配盒子
				if (isNotEmpty()) {
					allotPanel.setVisibility(View.VISIBLE);
					boxNothing.setVisibility(View.GONE);
					root.setBackgroundResource(R.drawable.box_bg_selector);
					int weight = mDish.getCurrWeight();
					int fillAndEatWeight = mDish.getEated();
					int fillWeight = mDish.getFillWeight();
					// Subtracts what was filled but not eaten from the current reading. For
					// example, a current weight of 500, a fill weight of 200 and an eaten value of
					// 50 give 500 - (200 - 50) = 350, shown as "350g".
					weight = weight - (fillWeight - fillAndEatWeight);
					allotWeight.setText(""+weight +"g");
					allotWeightUnit.setVisibility(View.GONE);
					allotName.setText(getDishName());
					proScoreView.setVisibility(View.GONE);
					proScoreView.setScoreValue(10, 35);
				} else {
					allotPanel.setVisibility(View.GONE);
					deleteBtn.setVisibility(View.GONE);
					proScoreView.setVisibility(View.GONE);
					boxNothing.setVisibility(View.VISIBLE);
					root.setBackgroundResource(R.drawable.box_nothing_01);
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Does nothing for an empty box. The dish receives the reading together with the current state
	 * before refreshBoxValue reads it back, so these two calls must stay in this order.
	 */
	public void setCurrWeight(int weight) {
		if (isNotEmpty()) {
			mDish.setBoxWeight(weight, boxState);
			refreshBoxValue();
		}
	}

	public void setBoxEnoughState(boolean isEnough) {
		// Acts only in state 50 with a dish, and the cast requires animFrame's drawable to be an
		// AnimationDrawable. The isRunning checks avoid restarting or stopping the frames twice.
		// The ring is made INVISIBLE, keeping its layout space, while the animation frame uses
		// GONE.
		if (50 == boxState && isNotEmpty()) {
			AnimationDrawable anim = (AnimationDrawable) animFrame
					.getDrawable();
			if (isEnough) {
				animFrame.setVisibility(View.VISIBLE);
				serEatPer.setVisibility(View.INVISIBLE);
				if (!anim.isRunning()) {
					anim.start();
				}
			} else {
				if (anim.isRunning()) {
					anim.stop();
				}
				serEatPer.setVisibility(View.VISIBLE);
				animFrame.setVisibility(View.GONE);
			}
		}

	}

	boolean isEnoughShow = false;

	/**
	 * Runs while boxState still holds the old state. Only these transitions touch the dish: 10→20
	 * and 40→50 call startEat, 20→30 and 50→60 call addEat, and 30→20 and 60→50 call eatContinue.
	 * Any other pair leaves the dish alone. Leaving 205, 210 or 215 redraws that allot panel
	 * whatever the target state is.
	 */
	private void beforeStateChange(int state) {
		switch (this.boxState) {
		case 10: {// 定制框
			if (state == 20) {
				if (isNotEmpty()) {
					mDish.startEat();
				}
			}
			break;
		}
		case 20: {// 定制吃
			if (state == 30) {
				if (isNotEmpty()) {
					mDish.addEat();
				}
			}
			break;
		}
		case 30: {// 加餐吃
			if (state == 20) {
				if (isNotEmpty()) {
					mDish.eatContinue();
				}
			}
			break;
		}

		case 40: {// 推荐餐盒框
			if (state == 50) {
				if (isNotEmpty()) {
					mDish.startEat();
				}
			}
			break;
		}

		case 50: {// 推荐餐盒吃
			if (state == 60) {
				if (isNotEmpty()) {
					mDish.addEat();
				}
			}
			break;
		}

		case 60: {// 推荐餐盒加餐吃
			if (state == 50) {

				if (isNotEmpty()) {
					mDish.eatContinue();
				}
			}
			break;
		}

		// When the target is not an allot state, changeState hides allotPanel afterwards. Only the
		// name, weight, placeholder and background changes made here survive.
		case 205:{//加餐待分配盒子
			if (isNotEmpty()) {
				allotPanel.setVisibility(View.VISIBLE);
				allotName.setText(getDishName());
				allotWeight.setText(""+mDish.getCateringWeight());
				boxNothing.setVisibility(View.GONE);
			} else {
				allotPanel.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				boxNothing.setVisibility(View.VISIBLE);
				root.setBackgroundResource(R.drawable.box_nothing_01);
			}
		}
			break;
		case 210:{// 系统待分配盒子
			if (isNotEmpty()) {
				allotPanel.setVisibility(View.VISIBLE);
				boxNothing.setVisibility(View.GONE);
				root.setBackgroundResource(R.drawable.box_bg_selector);
				allotWeight.setText("0%");
				allotWeightUnit.setVisibility(View.GONE);
				allotName.setText(getDishName());
				proScoreView.setVisibility(View.GONE);
				proScoreView.setScoreValue(10, 35);
			} else {
				allotPanel.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				proScoreView.setVisibility(View.GONE);
				boxNothing.setVisibility(View.VISIBLE);
				root.setBackgroundResource(R.drawable.box_nothing_01);
			}
		}
			break;
		case 215:{// 用户待分配盒子
			if (isNotEmpty()) {
				allotPanel.setVisibility(View.VISIBLE);
				boxNothing.setVisibility(View.GONE);
				root.setBackgroundResource(R.drawable.box_bg_selector);
				allotWeight.setText("0g");
				allotWeightUnit.setVisibility(View.GONE);
				allotName.setText(getDishName());
				proScoreView.setVisibility(View.GONE);
				proScoreView.setScoreValue(10, 35);
			} else {
				allotPanel.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				proScoreView.setVisibility(View.GONE);
				boxNothing.setVisibility(View.VISIBLE);
				root.setBackgroundResource(R.drawable.box_nothing_01);
			}
		}
			break;
		default:
			break;
		}
	}

	public void changeState(int state) {
		// The dish hooks in beforeStateChange switch on the old state, so they must run before
		// boxState is overwritten. Swapping these two lines would make every transition look like
		// a move from the new state to itself, and startEat, addEat and eatContinue would never be
		// called.
		beforeStateChange(state);
		this.boxState = state;

		// Every state other than 10 first hides the delete button and the custom fill and add
		// views. The switch below and refreshBoxItem may show them again.
		if (state == 10) {
			deleteBtn.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
			if (isNotEmpty()) {
				cusFillView.setVisibility(View.VISIBLE);
				cusAddView.setVisibility(View.GONE);
			} else {
				cusFillView.setVisibility(View.GONE);
				cusAddView.setVisibility(View.VISIBLE);
			}
		} else {
			deleteBtn.setVisibility(View.GONE);
			cusFillView.setVisibility(View.GONE);
			cusAddView.setVisibility(View.GONE);
		}

		if (state == 20) {
			cusEatView.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
		} else {
			cusEatView.setVisibility(View.GONE);
		}
		if (state == 40) {
			serShowView
					.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
		} else {
			serShowView.setVisibility(View.GONE);
		}

		if (state == 50) {
			serEatView.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
		} else {
			serEatView.setVisibility(View.GONE);
		}

		if (state == 60 || state == 30) {
			cusEatAddView.setVisibility(isNotEmpty() ? View.VISIBLE : View.GONE);
		} else {
			cusEatAddView.setVisibility(View.GONE);
		}

		// The allot panel survives only when moving into 205, 210 or 215.
		if (state != 205 && state != 210 && state != 215) {
			allotPanel.setVisibility(View.GONE);
		}

		switch (state) {
		case 70: {// 营养师加餐

			if (isNotEmpty()) {
				catFillView.setVisibility(View.VISIBLE);
				cusAddView.setVisibility(View.GONE);
			} else {
				catFillView.setVisibility(View.GONE);
				cusAddView.setVisibility(View.VISIBLE);
			}
			cusFillView.setVisibility(View.GONE);
			cusEatView.setVisibility(View.GONE);
			cusEatAddView.setVisibility(View.GONE);
			serEatView.setVisibility(View.GONE);
			serShowView.setVisibility(View.GONE);

			deleteBtn.setVisibility(View.GONE);
			break;
		}

		case 80: {// 营养师

			// Several choices here, such as showing the delete button for an empty box and hiding
			// cusAddView, are overridden by refreshBoxItem at the end of this method.
			deleteBtn.setVisibility(View.VISIBLE);

			catFillView.setVisibility(View.VISIBLE);

			if (isNotEmpty()) {
				catFillView.setVisibility(View.VISIBLE);
				cusAddView.setVisibility(View.GONE);
			} else {
				catFillView.setVisibility(View.GONE);
				cusAddView.setVisibility(View.VISIBLE);
			}

			cusFillView.setVisibility(View.GONE);

			cusAddView.setVisibility(View.GONE);

			cusEatView.setVisibility(View.GONE);
			cusEatAddView.setVisibility(View.GONE);
			serEatView.setVisibility(View.GONE);
			serShowView.setVisibility(View.GONE);

			break;
		}
		case 205:{//加餐待分配盒子
			if (isNotEmpty()) {
				allotPanel.setVisibility(View.VISIBLE);
				allotName.setText(getDishName());
				allotWeight.setText(""+mDish.getCateringWeight());
				boxNothing.setVisibility(View.GONE);
			} else {
				allotPanel.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				boxNothing.setVisibility(View.VISIBLE);
				root.setBackgroundResource(R.drawable.box_nothing_01);
			}
		}
			break;
		case 210:{// 系统待分配盒子
			if (isNotEmpty()) {
				allotPanel.setVisibility(View.VISIBLE);
				boxNothing.setVisibility(View.GONE);
				root.setBackgroundResource(R.drawable.box_bg_selector);
				allotWeight.setText("0%");
				allotWeightUnit.setVisibility(View.GONE);
				allotName.setText(getDishName());
				proScoreView.setVisibility(View.GONE);
				proScoreView.setScoreValue(10, 35);
			} else {
				allotPanel.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				proScoreView.setVisibility(View.GONE);
				boxNothing.setVisibility(View.VISIBLE);
				root.setBackgroundResource(R.drawable.box_nothing_01);
			}
		}
			break;
		case 215:{// 用户待分配盒子
			if (isNotEmpty()) {
				allotPanel.setVisibility(View.VISIBLE);
				boxNothing.setVisibility(View.GONE);
				root.setBackgroundResource(R.drawable.box_bg_selector);
				// State 215 starts at "0g". The real remaining weight is computed by
				// refreshBoxValue on the next setCurrWeight.
				allotWeight.setText("0g");
				allotWeightUnit.setVisibility(View.GONE);
				allotName.setText(getDishName());
				proScoreView.setVisibility(View.GONE);
				proScoreView.setScoreValue(10, 35);
			} else {
				allotPanel.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				proScoreView.setVisibility(View.GONE);
				boxNothing.setVisibility(View.VISIBLE);
				root.setBackgroundResource(R.drawable.box_nothing_01);
			}
		}
			break;
		}

		// Runs last, so the text and visibility it sets take precedence over everything chosen
		// above for the new state.
		refreshBoxItem();
	}

	public void setRoundScoreView(int width, int height) {
		// The cast requires the ring's parent to be a LinearLayout. The ring is made square from
		// the height alone: a height of 120 gives a 100 by 100 ring.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) proScoreView.getLayoutParams();
		params.height = height - 20;
		params.width = height - 20;
		proScoreView.setLayoutParams(params);
		proScoreView.setBackColor(getResources().getColor(R.color.green));
		
		proScoreView.setFloatColor(getResources().getColor(com.ixrelix.core.R.color.gray_whtie));
		proScoreView.setCircleStrokeScale(0.2f);
		// postInvalidate requests a redraw and can be called from any thread, so the new size and
		// colors appear on the next frame.
		proScoreView.postInvalidate();
	}

}
