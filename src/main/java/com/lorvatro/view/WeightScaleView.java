/*
 * Draws a bar of four colored cells with a target-weight label pinned to the top edge and a
 * current-weight label pinned to the bottom edge, each pointing at where its BMI falls on the bar.
 * Every constructor calls init, which builds the layers once. setWeight converts each weight and a
 * height in centimeters to a BMI and maps it piecewise onto a fraction of the screen width. It
 * then centers and clamps each label on that point and passes the offsets to start. start slides
 * the labels with fill-after translate animations and keeps each end offset as the next start, so
 * each call moves on from the last placement.
 */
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
	 * MAX is static, so it already holds 4 when this instance field is sized; lv, lvColor,
	 * lvWeight and lvText are indexed together and must keep that length.
	 */
	private TextView[] lv = new TextView[MAX];
	private static int MAX = 4;

	private int[] lvColor = { Color.rgb(38, 195, 214),
			Color.rgb(37, 214, 186),
			Color.rgb(161, 214, 38),
			Color.rgb(214, 129, 38) };

	/**
	 * These weights sum to 100, so the cells take 15%, 35%, 35% and 15% of the panel width; the
	 * cumulative edges 0.15, 0.5 and 0.85 are the end factors of setWeight's band formulas.
	 */
	private float[] lvWeight = new float[] { 15f, 35f, 35f, 15f };

	private String[] lvText = new String[4];

	private TextView currentWeight, targetWeight;

	private String targetWeightStr, currentWeightStr;

	private int textColor = Color.WHITE;

	private int layoutWidth = 800, layoutHeight = 50;

	// 最小高度 下面最小要求的高度
	private int minimumHeight = 110;

	private LinearLayout gradPanelBg, gradPanelBorder, gradPanel;// 渐变色背景层

	private ImageView img;// 空瘦中超 的图片

	private LayoutParams imgFgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);// 图片层

	private int mWidth = 0;
	private int mHeight = 0;
	
	private float panelWidth, currentWidth, targetWidth;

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

	/**
	 * Builds the children in add order: a white layer holding a bordered layer holding the four
	 * weighted cells, then the two labels, then the image. The image is added last, so it draws
	 * over the others.
	 */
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
		LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
		setLayoutParams(parentParams);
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
		LinearLayout.LayoutParams panelBorderParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		gradPanelBorder = new LinearLayout(mContext);
		gradPanelBorder.setOrientation(LinearLayout.HORIZONTAL);
		panelBorderParams.weight = 1f;
		gradPanelBorder.setLayoutParams(panelBorderParams);
		gradPanelBorder.setBackgroundResource(R.drawable.border_linearlayout_gray);

		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		gradPanel = new LinearLayout(mContext);
		gradPanel.setOrientation(LinearLayout.HORIZONTAL);
		panelParams.weight = 1f;
		gradPanel.setLayoutParams(panelParams);
		gradPanel.setMinimumHeight(LsViewUtil.dip2px(mContext, minimumHeight));
		gradPanel.setAddStatesFromChildren(true);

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
		// setCompoundDrawables uses the bounds already set, so they are fixed here at two thirds
		// of the intrinsic size, e.g. a 30 px wide point becomes 30*4/6 = 20 px; the same drawable
		// sits above the target text and below the current text.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 4 / 6,
				drawable.getIntrinsicHeight() * 4 / 6);
		// 设置目标体重
		LayoutParams targetWeightParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		targetWeightParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		targetWeight = new TextView(mContext);
		targetWeight.setLayoutParams(targetWeightParams);
		targetWeight.setText(targetWeightStr + "65.1");
		targetWeight.setTextColor(textColor);
		targetWeight.setGravity(Gravity.CENTER);
		targetWeight.setCompoundDrawables(null, drawable, null, null);

		// 设置当前体重
		LayoutParams currentWeightParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		currentWeightParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		currentWeight = new TextView(mContext);
		currentWeight.setLayoutParams(currentWeightParams);
		currentWeight.setText(currentWeightStr + "70.5");
		currentWeight.setTextColor(textColor);
		currentWeight.setGravity(Gravity.CENTER);
		currentWeight.setCompoundDrawables(null, null, null, drawable);

		// 添加层
		gradPanelBg.addView(gradPanelBorder);
		gradPanelBorder.addView(gradPanel);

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
		addView(gradPanelBg);
		addView(targetWeight);
		addView(currentWeight);
		if (img.getParent() == null) {
			addView(img);
		}

		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	
		// These widths are cached on every layout pass. setWeight overwrites currentWidth and
		// targetWidth with measured widths before it uses them.
		panelWidth = gradPanel.getWidth();
		currentWidth = currentWeight.getWidth();
		targetWidth = targetWeight.getWidth();
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Non-animated form: the labels are always repositioned, using zero-duration translations.
	 */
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
		// The value is appended as Java's float string, so 70.5f shows as 70.5 and 70f as 70.0.
		currentWeight.setText(currentWeightStr + currentValue);
		targetWeight.setText(targetWeightStr + targetValue);

		// Offsets are computed against LsViewUtil.ScreenWidth, not the measured panel, and this
		// local hides the field cached in onLayout; labels line up with the cells only when the
		// view spans that width.
		int panelWidth = LsViewUtil.ScreenWidth;

		LogUtils.i("---------panelWidth-------------- = " + panelWidth);

		float currentBmi = getBMI(currentValue, heightValue);
		float targetBmi = getBMI(targetValue, heightValue);
		
		float currentRatio = 0;
		float targetRatio = 0;
		
		currentBmi = getNumberFloat(currentBmi, 1);
		// Maps BMI onto the scale so each band ends near its cell edge. For example, 70.5 kg at
		// 170 cm gives BMI 24.4, so currentRatio = 0.85*24.4/27.9 ≈ 0.743, which puts currentX ≈ 803 on a
		// 1080 px screen.
		if (currentBmi < 18.5) {
			currentRatio = (float) (0.15f*(currentBmi/18.5));
		}
		if (18.5 <= currentBmi && currentBmi < 23.9) {
			currentRatio = (float) (0.5*(currentBmi/23.9));
		}
		if (currentBmi >= 23.9 && currentBmi < 28f) {
			currentRatio = (float) (0.85f*(currentBmi/27.9));
		}
		// Above BMI 28, currentRatio can exceed 1; the clamp below keeps the label on screen.
		if (currentBmi >= 28f) {
			currentRatio = (float) (0.99f*(currentBmi/28f));
		}
		
		targetBmi = getNumberFloat(targetBmi, 1);
		// Same bands as the current label; e.g. 65.1 kg at 170 cm gives BMI 22.5, so targetRatio =
		// 0.5*22.5/23.9 ≈ 0.471 and targetX ≈ 508 on a 1080 px screen.
		if (targetBmi < 18.5) {
			targetRatio = (float) (0.15f*(targetBmi/18.5));
		}
		if (18.5 <= targetBmi && targetBmi < 23.9) {
			targetRatio = (float) (0.5*(targetBmi/23.9));
		}
		if (targetBmi >= 23.9 && targetBmi < 28f) {
			targetRatio = (float) (0.85f*(targetBmi/27.9));
		}
		// Unlike the current label's 0.99, the factor above BMI 28 here is 1.
		if (targetBmi >= 28f) {
			targetRatio = (float) (1f*(targetBmi/28f));
		}
		
		

		////////////////////////////////////////////////////////////////////////////////////////////
		// 设置当前体重和目标体重的位置
		float currentX = currentRatio * panelWidth;
		
		float targetX = targetRatio * panelWidth;

		LogUtils.i("2228888 currentX = " + currentX + " targetX = " + targetX);
		// Once the labels have been placed, an animated call stops here with the text already
		// updated and the offsets unchanged; non-animated calls always go on to reposition.
		if (isPlaced && isAnimation) {
			return;
		}
		
		// Padding is set before measuring because it adds to the measured widths used to center
		// and clamp the labels.
		targetWeight.setPadding(5, 5, 5, 10);
		currentWeight.setPadding(5, 10, 5, 5);
		LsViewUtil.measureView(currentWeight);
		LsViewUtil.measureView(targetWeight);
		
		currentWidth = currentWeight.getMeasuredWidth();
		targetWidth = targetWeight.getMeasuredWidth();
		
		// Centers each label on its point, then clamps it to [0, panelWidth - width]; the left
		// clamp runs last, so a label wider than the screen lands at 0. E.g. currentX 1050 with a
		// 200 px label on 1080 px: 1050 - 100 = 950, clamped to 880.
		currentX -= (currentWidth / 2f);
		targetX -= (targetWidth / 2f);
		if (currentX > panelWidth - currentWidth)
			currentX = panelWidth - currentWidth;
		if (targetX > panelWidth - targetWidth)
			targetX = panelWidth - targetWidth;
		
		if (currentX < 0f)
			currentX = 0f;
		if (targetX < 0f)
			targetX = 0f;
		
		newCX = currentX;
		newTX = targetX;

		LogUtils.i("222 currentX = " + currentX + " targetX = " + targetX);
		isPlaced = true;
		
		start(isAnimation);
	}
	
	private float oldCX, oldTX;
	private float newTX = 0, newCX = 0;
	private int iii = 0;
	private boolean isPlaced = false;
	/**
	 * Animates both labels from the stored old offset to the new one. A TranslateAnimation moves
	 * only the drawn image, not the layout position, so setFillAfter keeps each label at its end
	 * offset, and a zero duration jumps there at once.
	 */
	public void start(boolean isAnimation) {
		Animation animationCurrent = new TranslateAnimation(oldCX, newCX, 0, 0); // 水平移动
		animationCurrent.setFillAfter(true);
		if (isAnimation) {
			animationCurrent.setDuration(800);
		}
		else {
			animationCurrent.setDuration(0);
		}
		
		currentWeight.startAnimation(animationCurrent);
		
		oldCX = newCX;
		
		Animation animationTarget = new TranslateAnimation(oldTX, newTX, 0, 0); // 水平移动
		animationTarget.setFillAfter(true);
		if (isAnimation) {
			animationTarget.setDuration(800);
		}
		else {
			animationTarget.setDuration(0);
		}
		
		targetWeight.startAnimation(animationTarget);
		oldTX = newTX;
	}
	
	
	/**
	 * Takes h in centimeters, divides weight by height in meters squared and rounds to one decimal
	 * with DecimalFormat's default half-even mode; h of 0 returns 0, the lowest band. E.g. 80 at
	 * 175: 80 / 3.0625 ≈ 26.12, giving 26.1.
	 */
	public float getBMI(float w, float h) {
		float bmi = 0f;
		if (h != 0) {
			bmi = (w / ((h / 100f) * (h / 100f)));
			DecimalFormat df = new DecimalFormat("#0.0");
			// Locale.US keeps the decimal separator a dot so Float.parseFloat can read the string
			// back; a comma would make it throw.
			df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
			bmi = Float.parseFloat(df.format(bmi));
			return bmi;
		}
		return bmi;
	}
	
	/**
	 * Rounds value half-up to decimals places for decimals from 0 to 4. Any other decimals keeps up to two places and
	 * drops trailing zeros.
	 */
	public float getNumberFloat(float value, int decimals){
		float result = 0;
		String pattern = "#";
		switch (decimals) {
		case 0:
			pattern = "#";
			break;
		case 1:
			pattern = "#.0";
			break;
		case 2:
			pattern = "#.00";
			break;
		case 3:
			pattern = "#.000";
			break;
		case 4:
			pattern = "#.0000";
			break;

		default: 
			pattern = "#.##";
			break;
		}
		// The leading # prints no zero before the point, e.g. 0.46 with one place formats as ".5",
		// which Float.parseFloat still reads as 0.5.
		DecimalFormat df = new DecimalFormat(pattern);
		df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		result = Float.parseFloat(df.format(value));
		return result;
	}
}
