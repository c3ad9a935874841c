package com.lorvatro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvatro.jn100.lemeng.R;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsViewUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 体重控的渐变秤
 */
public class WeightScaleView extends RelativeLayout {

	private Context mContext;

	/**
	 * MAX is static, so it already holds 4 when this instance field is created, even though it is
	 * declared below. lv, lvColor, lvWeight and lvText are parallel arrays and must keep the same
	 * length.
	 */
	private TextView[] lv = new TextView[MAX];
	private static int MAX = 4;

	private int[] lvColor = { Color.rgb(38, 195, 214),
			Color.rgb(37, 214, 186),
			Color.rgb(161, 214, 38),
			Color.rgb(214, 129, 38) };

	/**
	 * These weights sum to 100, so the four cells end at 15%, 50%, 85% and 100% of the panel
	 * width. The 0.15, 0.5 and 0.85 factors in setWeight line up with these edges.
	 */
	private float[] lvWeight = new float[] { 15f, 35f, 35f, 15f };

	private String[] lvText = new String[4];

	private TextView currentWeight, targetWeight;

	private String targetWeightStr, currentWeightStr;

	private int TextColor = Color.WHITE;

	private int layoutWidth = 800, layoutHeight = 50;

	// 最小高度 下面最小要求的高度
	private int minimumHeight = 110;

	private LinearLayout gradPanelBg, gradPanelBoder, gradPanel;// 渐变色背景层

	private ImageView img;// 空瘦中超 的图片

	private LayoutParams imgFgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);// 图片层

	private int mWidth = 0;
	private int mHeight = 0;
	
	private float panelWidth, currenWidth, targetWidth;

	public WeightScaleView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public WeightScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public WeightScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {

		lvText[0] = getResources().getString(R.string.weight_scaleview_1);
		lvText[1] = getResources().getString(R.string.weight_scaleview_2);
		lvText[2] = getResources().getString(R.string.weight_scaleview_3);
		lvText[3] = getResources().getString(R.string.weight_scaleview_4);

		targetWeightStr = getResources().getString(
				R.string.weight_scaleview_target_weight);
		currentWeightStr = getResources().getString(
				R.string.weight_scaleview_current_weight);

		// 设置本身的参数 高度
		LinearLayout.LayoutParams paraentParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
		setLayoutParams(paraentParams);
		setMinimumHeight(LsViewUtil.dip2px(mContext, minimumHeight));

		// 渐变层背景，作用：当渐变层有空隙时，空隙的颜色取这个背景色
		LinearLayout.LayoutParams panelBgParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		gradPanelBg = new LinearLayout(mContext);
		gradPanelBg.setOrientation(LinearLayout.HORIZONTAL);
		panelBgParams.weight = 1f;
		gradPanelBg.setLayoutParams(panelBgParams);
		gradPanelBg.setBackgroundColor(mContext.getResources().getColor(com.ixrelix.core.R.color.white));

		// 渐变层参数
		LinearLayout.LayoutParams panelBoderParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		gradPanelBoder = new LinearLayout(mContext);
		gradPanelBoder.setOrientation(LinearLayout.HORIZONTAL);
		panelBoderParams.weight = 1f;
		gradPanelBoder.setLayoutParams(panelBoderParams);
		gradPanelBoder.setBackgroundResource(R.drawable.border_linearlayout_gray);

		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		gradPanel = new LinearLayout(mContext);
		gradPanel.setOrientation(LinearLayout.HORIZONTAL);
		panelParams.weight = 1f;
		gradPanel.setLayoutParams(panelParams);
		gradPanel.setMinimumHeight(LsViewUtil.dip2px(mContext, minimumHeight));
		gradPanel.setAddStatesFromChildren(true);

		// A width of 0 with a weight lets the LinearLayout split its whole width by the lvWeight
		// proportions.
		for (int i = 0; i < lv.length; i++) {
			LinearLayout.LayoutParams cellparams = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT);
			cellparams.weight = lvWeight[i];
			lv[i] = new TextView(mContext);
			lv[i].setLayoutParams(cellparams);
			lv[i].setBackgroundColor(lvColor[i]);
			lv[i].setText(lvText[i]);
			lv[i].setTextColor(Color.WHITE);
			lv[i].setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			gradPanel.addView(lv[i]);
		}

		// 获取资源图片
		Drawable drawable = getResources().getDrawable(R.drawable.point);
		// setCompoundDrawables draws nothing unless bounds are set, so they are set here, shrunk
		// to 4/6 of the intrinsic size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 4 / 6,
				drawable.getIntrinsicHeight() * 4 / 6);
		// 设置目标体重
		LayoutParams targetWeightParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		targetWeightParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		targetWeight = new TextView(mContext);
		targetWeight.setLayoutParams(targetWeightParams);
		// This text is only shown until setWeight writes the real values.
		targetWeight.setText(targetWeightStr + "65.1");
		targetWeight.setTextColor(TextColor);
		targetWeight.setGravity(Gravity.CENTER);
		targetWeight.setCompoundDrawables(null, drawable, null, null);

		// 设置当前体重
		LayoutParams currenWeightParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		currenWeightParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		currentWeight = new TextView(mContext);
		currentWeight.setLayoutParams(currenWeightParams);
		currentWeight.setText(currentWeightStr + "70.5");
		currentWeight.setTextColor(TextColor);
		currentWeight.setGravity(Gravity.CENTER);
		currentWeight.setCompoundDrawables(null, null, null, drawable);

		// 添加层
		gradPanelBg.addView(gradPanelBoder);
		gradPanelBoder.addView(gradPanel);

		// 添加img
		LayoutParams imgParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		img = new ImageView(mContext);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageResource(R.drawable.weight_scaleview_fg);

		img.setMinimumHeight(LsViewUtil.dip2px(mContext, minimumHeight));
		img.setMaxHeight(LsViewUtil.dip2px(mContext, minimumHeight));

		img.setAdjustViewBounds(true);
		img.setLayoutParams(imgParams);
		img.setPadding(0, 0, 0, 0);

		gradPanelBg.setMinimumHeight(LsViewUtil.dip2px(mContext, minimumHeight));
		// Children are drawn in the order they are added, so img, added last, covers the panel and
		// both labels.
		addView(gradPanelBg);
		addView(targetWeight);
		addView(currentWeight);
		if (img.getParent() == null) {
			addView(img);
		}

		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	
		// These widths are cached on every layout pass. setWeight overwrites currenWidth and
		// targetWidth with measured widths before it uses them.
		panelWidth = gradPanel.getWidth();
		currenWidth = currentWeight.getWidth();
		targetWidth = targetWeight.getWidth();
		super.onLayout(changed, l, t, r, b);
	}

	public void setWeight(float currentValue, float targetValue, float heightValue){
		setWeight(currentValue, targetValue, heightValue, false);
	}
	
	
	/**
	 * 设置瘦中胖
	 * 
	 * @param currentValue
	 * @param targetValue
	 * @param heightValue
	 * @param isAnimation
	 */
	public void setWeight(float currentValue, float targetValue, float heightValue, boolean isAnimation) {
		currentWeight.setText(currentWeightStr + currentValue);
		targetWeight.setText(targetWeightStr + targetValue);

		// Positions are scaled to the screen width, not to the cached panel width that this local
		// shadows.
		int panelWidth = LsViewUtil.ScreenWidth;

		LogUtils.i("---------panelWidth-------------- = " + panelWidth);

		float cx = getBMI(currentValue, heightValue);
		float tx = getBMI(targetValue, heightValue);
		
		float c = 0;
		float t = 0;
		
		cx = getNumberFloat(cx, 1);
		// Maps BMI onto the scale so each band ends near its cell edge. For example, 70.5 kg at
		// 170 cm gives BMI 24.4, so c = 0.85*24.4/27.9 ≈ 0.743, which puts currentX ≈ 803 on a
		// 1080 px screen.
		if (cx < 18.5) {
			c = (float) (0.15f*(cx/18.5));
		}
		if (18.5 <= cx && cx < 23.9) {
			c = (float) (0.5*(cx/23.9));
		}
		if (cx >= 23.9 && cx < 28f) {
			c = (float) (0.85f*(cx/27.9));
		}
		// Above BMI 28, c can exceed 1; the clamp below keeps the label on screen.
		if (cx >= 28f) {
			c = (float) (0.99f*(cx/28f));
		}
		
		tx = getNumberFloat(tx, 1);
		if (tx < 18.5) {
			t = (float) (0.15f*(tx/18.5));
		}
		if (18.5 <= tx && tx < 23.9) {
			t = (float) (0.5*(tx/23.9));
		}
		if (tx >= 23.9 && tx < 28f) {
			t = (float) (0.85f*(tx/27.9));
		}
		if (tx >= 28f) {
			t = (float) (1f*(tx/28f));
		}
		
		

		////////////////////////////////////////////////////////////////////////////////////////////
		// 设置当前体重和目标体重的位置
		float currentX = c * panelWidth;
		
		float targetX = t * panelWidth;

		LogUtils.i("2228888 currentX = " + currentX + " targetX = " + targetX);
		// The texts are already updated at this point. After the first position has been applied,
		// an animated call returns here and the labels stay where they are; only non-animated
		// calls move them again.
		if (isFrist && isAnimation) {
			return;
		}
		
		// The labels may not have been laid out yet, so they are measured explicitly to get usable
		// widths.
		targetWeight.setPadding(5, 5, 5, 10);
		currentWeight.setPadding(5, 10, 5, 5);
		LsViewUtil.measureView(currentWeight);
		LsViewUtil.measureView(targetWeight);
		
		currenWidth = currentWeight.getMeasuredWidth();
		targetWidth = targetWeight.getMeasuredWidth();
		
		// Centres each label on its point, then clamps it to the range 0 to panelWidth minus the
		// label width.
		currentX -= (currenWidth / 2f);
		targetX -= (targetWidth / 2f);
		if (currentX > panelWidth - currenWidth)
			currentX = panelWidth - currenWidth;
		if (targetX > panelWidth - targetWidth)
			targetX = panelWidth - targetWidth;
		
		if (currentX < 0f)
			currentX = 0f;
		if (targetX < 0f)
			targetX = 0f;
		
		CX = currentX;
		TX = targetX;

		LogUtils.i("222 currentX = " + currentX + " targetX = " + targetX);
		isFrist = true;
		
		start(isAnimation);
	}
	
	private float oldCX, oldTX;
	private float TX = 0, CX = 0;
	private int iii = 0;
	private boolean isFrist = false;
	public void start(boolean isAnmion) {
		// TranslateAnimation only shifts where the label is drawn, so fillAfter keeps it at the
		// end offset. Starting from oldCX makes the next move continue from where the last one
		// ended, and a duration of 0 jumps without motion.
		Animation animationCurrent = new TranslateAnimation(oldCX, CX, 0, 0); // 水平移动
		animationCurrent.setFillAfter(true);
		if (isAnmion) {
			animationCurrent.setDuration(800);
		}
		else {
			animationCurrent.setDuration(0);
		}
		
		currentWeight.startAnimation(animationCurrent);
		
		oldCX = CX;
		
		Animation animationTarget = new TranslateAnimation(oldTX, TX, 0, 0); // 水平移动
		animationTarget.setFillAfter(true);
		if (isAnmion) {
			animationTarget.setDuration(800);
		}
		else {
			animationTarget.setDuration(0);
		}
		
		targetWeight.startAnimation(animationTarget);
		oldTX = TX;
	}
	
	
	/**
	 * h is taken in centimetres, and h of 0 returns 0 instead of dividing by zero. The result is
	 * rounded to one decimal, e.g. 70.5 kg at 170 cm gives 24.39, which becomes 24.4.
	 */
	public float getBMI(float w, float h) {
		float bmi = 0f;
		if (h != 0) {
			bmi = (w / ((h / 100f) * (h / 100f)));
			DecimalFormat df = new DecimalFormat("#0.0");
			df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
			bmi = Float.parseFloat(df.format(bmi));
			return bmi;
		}
		return bmi;
	}
	
	/**
	 * Rounds v half-up to l decimals for l from 0 to 4. Any other l keeps up to two decimals and
	 * drops trailing zeros.
	 */
	public float getNumberFloat(float v, int l){
		float rs = 0;
		String regx = "#";
		switch (l) {
		case 0:
			regx = "#";
			break;
		case 1:
			regx = "#.0";
			break;
		case 2:
			regx = "#.00";
			break;
		case 3:
			regx = "#.000";
			break;
		case 4:
			regx = "#.0000";
			break;

		default: 
			regx = "#.##";
			break;
		}
		DecimalFormat df = new DecimalFormat(regx);
		df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		rs = Float.parseFloat(df.format(v));
		return rs;
	}
}
