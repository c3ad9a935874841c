/*
 * Shows the target-weight step of the health flow: current height, weight and BMI, the healthy
 * weight range for that height, and a ruler wheel for picking a goal weight. initThinGoal does all
 * the work. It derives the allowed goal range from height and current weight, moves
 * HealthActivity.targetWeight into that range, and wires the wheel to write each new value back to
 * both targetWeight and userInfoBean. It then decides from BMI whether Next may advance. Apart
 * from a height and weight snapshot, all data lives in the shared HealthActivity state, and
 * refreshView rebuilds only when that snapshot is out of date.
 */
package com.lorvatro.jn100.lemeng.fragment.health;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.jn100.lemeng.utils.LSUtil;
import com.lorvatro.view.TuneWheel;
import com.lorvatro.view.WeightScaleView;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.widget.LsTextView;

import roboguice.inject.InjectView;

/**
 * 目标体重界面
 *
 */
public class Frag_HealthGoal extends BaseFragment {

    @InjectView(R.id.health_goal_height)
    private LsTextView goalHeight;
    @InjectView(R.id.health_goal1_weight)
    private LsTextView goalWeight;
    @InjectView(R.id.health_goal_bmi)
    private LsTextView goalBmi;
    @InjectView(R.id.health_goal_tuneWheel)
    private TuneWheel rulerWheel;
    @InjectView(R.id.health_goal_weight)
    private LsTextView healthWeight;
    @InjectView(R.id.goal_weightScaleView)
    private WeightScaleView weightView;
    @InjectView(R.id.goal_weight_scope)
    private LsTextView healthScope;
    private HealthActivity healthActivity;
    @InjectView(R.id.health_goal_bmi_no_server_panel)
    private LinearLayout noLayout;
    @InjectView(R.id.health_goal_bmi_yes_server_panel)
    private LinearLayout yesLayout;
    @InjectView(R.id.health_goal_bmi_no_server)
    private LsTextView noServerText;
    /**
     * Height and weight as of the last build; refreshView compares against them to skip needless
     * rebuilds.
     */
    private float oldHeight;
    private float oldWeight;
    /**
     * Gates the Next button. It starts true and is set by setRightButtonEnable from the BMI check
     * in initThinGoal.
     */
    boolean isNext = true;

    /**
     * Toast text shown when Next is tapped while isNext is false; initThinGoal sets it only in the
     * two out-of-range BMI branches, so it is empty until one of them runs.
     */
    String msg = "";

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.activity_health_goal, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        healthActivity = (HealthActivity) getActivity();
        oldHeight = healthActivity.userInfoBean.getHeight();
        oldWeight = healthActivity.userInfoBean.getCurrweight();
        initTitle();
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:

                // A blocked Next does not navigate; it only shows msg.
                if (isNext) {
                    healthActivity.showFragNext();
                } else {
                    LsToast.show(mContext, msg);
                }

                break;
        }
    }

    // 初始化Title
    private void initTitle() {
        setTitle(getResources().getString(R.string.health_data_title_goal));
        setTitleLeftVisible(true,
                getResources().getString(R.string.title_right_previous));
        setTitleRightVisible(true,
                getResources().getString(R.string.title_right_next));
    }

    // 初始化界面
    private void initView() {
        initThinGoal();
    }

    // 刷新界面
    @Override
    public void refreshView() {
        float newHeight = healthActivity.userInfoBean.getHeight();
        float newWeight = healthActivity.userInfoBean.getCurrweight();
        // Any change made on another step, e.g. height 170 to 171, rebuilds the screen, which can
        // also reset targetWeight if it falls outside the new range.
        if (newHeight != oldHeight || newWeight != oldWeight) {
            initThinGoal();
            oldHeight = healthActivity.userInfoBean.getHeight();
            oldWeight = healthActivity.userInfoBean.getCurrweight();
        }
    }

    /**
     * @Description： 初始化目标界面
     */
    private void initThinGoal() {
        goalHeight.setText(healthActivity.userInfoBean.getHeight() + "");
        goalWeight.setText(healthActivity.userInfoBean.getCurrweight() + "");
        goalBmi.setText(LSUtil.getBMI(healthActivity.userInfoBean.getCurrweight(),
                healthActivity.userInfoBean.getHeight())
                + "");
        // The lowest selectable goal is 2.5 kg below the healthy minimum for this height, e.g. a
        // healthy minimum of 50 gives 47.5, passed through LSUtil.getNumberFloat with 1.
        final float minTarget = LSUtil.getNumberFloat(
                Float.parseFloat(LSUtil.getHealthWeightMIN(healthActivity.userInfoBean.getHeight())) - 2.5f, 1);
        // The highest selectable goal is 1 kg under the current weight, e.g. 70 gives 69.
        final float maxTarget = LSUtil.getNumberFloat(healthActivity.userInfoBean.getCurrweight() - 1f, 1);
        // These unshifted healthy bounds are only displayed in healthScope; the wheel uses
        // minTarget and maxTarget instead.
        float healthWeightMin = Float.parseFloat(LSUtil.getHealthWeightMIN(healthActivity.userInfoBean.getHeight()));
        float healthWeightMax = Float.parseFloat(LSUtil.getHealthWeightMAX(healthActivity.userInfoBean.getHeight()));

        // A targetWeight below 1 means no target was chosen yet. The default is the midpoint of the
        // range, rounded, e.g. minTarget 47.5, maxTarget 69 gives round(58.25) = 58.
        if (healthActivity.targetWeight < 1) {
            healthActivity.targetWeight = Math.round((maxTarget - minTarget) / 2 + minTarget);
            healthActivity.userInfoBean.setWeighttarget(healthActivity.targetWeight);
            healthWeight.setText(healthActivity.targetWeight + "");
        } else {
            // A saved target that the new range no longer covers, e.g. 72 after weight drops so
            // maxTarget is 69, is reset to the midpoint the same way as an unset one.
            if (healthActivity.targetWeight < minTarget || healthActivity.targetWeight > maxTarget) {
                healthActivity.targetWeight = Math.round((maxTarget - minTarget) / 2 + minTarget);
                healthActivity.userInfoBean.setWeighttarget(healthActivity.targetWeight);
                healthWeight.setText(healthActivity.targetWeight + "");
            } else {
                healthWeight.setText(healthActivity.targetWeight + "");
            }
        }
        // The last argument is true for this initial draw and false from the wheel listener below.
        weightView.setWeight(healthActivity.userInfoBean.getCurrweight(), healthActivity.targetWeight,
                healthActivity.userInfoBean.getHeight(), true);
        // Floats print with their decimals, e.g. 50 and 67.5 show as "50.0kg-67.5kg".
        healthScope.setText(healthWeightMin + "kg" + "-" + healthWeightMax + "kg");
        // The int casts truncate, so a minTarget of 47.5 becomes 47 on the wheel and a target of
        // 58.6 starts at 58.
        rulerWheel.initViewParam((int) healthActivity.targetWeight, (int) minTarget, (int) maxTarget, 3);
        rulerWheel.setValueChangeListener(new TuneWheel.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Each wheel move updates targetWeight, the bean's weighttarget, the label and the
                // scale view together, so all of them stay in step with the wheel.
                healthActivity.targetWeight = value;
                weightView.setWeight(healthActivity.userInfoBean.getCurrweight(), healthActivity.targetWeight,
                        healthActivity.userInfoBean.getHeight(), false);
                healthActivity.userInfoBean.setWeighttarget(healthActivity.targetWeight);
                healthWeight.setText(healthActivity.targetWeight + "");
            }

            @Override
            public void onAnimChangeEnd(float value) {

            }
        });

        // BMI above 40 or below 18.5 blocks the flow: the no-service panel replaces the normal one
        // and isNext goes false, while the bounds 40 and 18.5 themselves still count as served.
        if (LSUtil.getBMI(healthActivity.userInfoBean.getCurrweight(), healthActivity.userInfoBean.getHeight()) > 40) {
            // 无服务
            msg = "您的体重指数过高，不在我们产品及服务范围之内。";
            noServerText.setText(Html.fromHtml(getResources().getString(R.string.your_bmi_is_too_height_no_server)));
            yesLayout.setVisibility(View.GONE);
            noLayout.setVisibility(View.VISIBLE);
            setRightButtonEnable(false);
        } else if (LSUtil.getBMI(healthActivity.userInfoBean.getCurrweight(), healthActivity.userInfoBean.getHeight()) < 18.5) {
            // 无服务
            msg = "您的体重指数过低，不在我们产品及服务范围之内。";
            noServerText.setText(Html.fromHtml(getResources().getString(R.string.your_bmi_is_too_low_no_server)));
            yesLayout.setVisibility(View.GONE);
            noLayout.setVisibility(View.VISIBLE);
            setRightButtonEnable(false);
        } else {
            // 有服务
            setRightButtonEnable(true);
            noLayout.setVisibility(View.GONE);
            yesLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置右侧按钮是否可进入下一步
     */
    public void setRightButtonEnable(boolean isEnable) {
        // Only stores the flag; the title button stays tappable and onClick checks isNext.
        isNext = isEnable;
    }

    @Override
    public boolean onBack() {
        // Back navigation is delegated to HealthActivity.showBack.
        healthActivity.showBack();
        return true;
    }

}
