/*
 * Lets the user pick a height on a ruler wheel from 140 to 200 and writes each pick straight into
 * the shared HealthActivity.userInfoBean as an int. Before the wheel is set up, a height below 1
 * gets a default that depends on whether gender equals "10", and the same test picks the figure
 * image. Navigation in both directions is delegated to HealthActivity.
 */
package com.lorvatro.jn100.lemeng.fragment.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.view.TuneWheel;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.widget.LsTextView;

import roboguice.inject.InjectView;

/**
 * 选择身高界面
 *
 */
public class Frag_HealthHeight extends BaseFragment {

    @InjectView(R.id.activity_health_height_tuneWheel)
    private TuneWheel rulerWheel;
    @InjectView(R.id.activity_health_height_text)
    private LsTextView heightText;
    @InjectView(R.id.health_height_img)
    private ImageView img;
    private HealthActivity healthActivity;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_health_height, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        healthActivity = (HealthActivity) getActivity();
        initView();
    }

    // 初始化界面
    private void initView() {
        setTitleLeftVisible(true, getResources().getString(R.string.title_right_previous));
        setTitleRightVisible(true, getResources().getString(R.string.title_right_next));
        setTitle("选择身高");
        initChooseHeight();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
                healthActivity.showFragNext();
                break;
        }
    }

    @Override
    public void refreshView() {
        // Only the image is refreshed, so a gender change on another step updates the picture but
        // not the height or the wheel.
        if (healthActivity.userInfoBean.getGender().equals("10")) {
            img.setImageResource(R.drawable.plan_man_2);
        } else {
            img.setImageResource(R.drawable.plan_woman_1);
        }
    }

    /**
     * 初始化选择身高
     */
    private void initChooseHeight() {
        // 默认身高
        if (healthActivity.userInfoBean.getGender().equals("10")) {
            // Defaults apply only when height is below 1; a stored height is kept, e.g. 165 stays
            // 165 for either gender.
            if (healthActivity.userInfoBean.getHeight() < 1) healthActivity.userInfoBean.setHeight(170);
        } else {
            if (healthActivity.userInfoBean.getHeight() < 1) healthActivity.userInfoBean.setHeight(160);
        }

        // 设置图片
        if (healthActivity.userInfoBean.getGender().equals("10")) {
            img.setImageResource(R.drawable.plan_man_2);
        } else {
            img.setImageResource(R.drawable.plan_woman_1);
        }
        // Read after the default is applied, so on a first visit the label and wheel start from
        // 170 or 160.
        int height = healthActivity.userInfoBean.getHeight();
        heightText.setText(height + "");
        rulerWheel.initViewParam(height, 140, 200, 2);
        rulerWheel.setValueChangeListener(new TuneWheel.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // The cast drops any fraction, e.g. 172.8 is stored and shown as 172.
                healthActivity.userInfoBean.setHeight((int) value);
                heightText.setText((int) value + "");
            }

            @Override
            public void onAnimChangeEnd(float value) {

            }
        });
    }

    @Override
    public boolean onBack() {
        healthActivity.showBack();
        return true;
    }

}
