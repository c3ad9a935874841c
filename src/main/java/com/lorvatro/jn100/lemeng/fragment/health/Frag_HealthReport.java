/*
 * Shows a weight-loss health report built from a JSON string that the host passes in the fragment
 * arguments under "data". Once the view exists, the fragment keeps a reference to its
 * HealthActivity, sets up the title bar and the bottom bar, and then calls setViewData.
 * setViewData reads the userInfo, reduceWeightInfo, energyInfo, mealEnergyInfo and nutritionInfo
 * sections into the injected views. Each nutritionInfo entry becomes an inflated row with
 * alternating background colors. Back clears the host's stack and starts MainActivity if
 * LsAppManager has no instance of it.
 */
package com.lorvatro.jn100.lemeng.fragment.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.app.LsAppManager;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.utils.LSUtil;
import com.lorvatro.view.LsTextView;
import com.lorvatro.view.WeightScaleView;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.StringUtil;
import com.ixrelix.core.widget.FixGridLayout;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 功能描述：健康评估报告单
 */
public class Frag_HealthReport extends BaseFragment {

    @InjectView(R.id.report_breakfirst_percent)
    public LsTextView breakFirstPercent;
    @InjectView(R.id.report_breakfirst_energy)
    public LsTextView breakFirstEnergy;
    @InjectView(R.id.report_lunch_percent)
    public LsTextView lunchPercent;
    @InjectView(R.id.report_lunch_energy)
    public LsTextView lunchEnergy;
    @InjectView(R.id.report_dinner_percent)
    public LsTextView dinnerPercent;
    @InjectView(R.id.report_dinner_energy)
    public LsTextView dinnerEnergy;
    @InjectView(R.id.body_params_bmi)
    public TextView bodyBmi;
    @InjectView(R.id.body_params_bmi_fat)
    public TextView bodyBmiFat;
    @InjectView(R.id.body_params_age)
    public TextView bodyAge;
    @InjectView(R.id.body_params_height)
    public TextView bodyHeight;
    @InjectView(R.id.body_params_weight)
    public TextView bodyWeight;
    @InjectView(R.id.weightScaleView1)
    public WeightScaleView weightScaleView; // 体重曲线
    @InjectView(R.id.body_params_user_icon)
    public ImageView userHead;
    @InjectView(R.id.report_sports_advise_layout)
    public LinearLayout sportsAdviseLayout;
    @InjectView(R.id.report_sports_advise_text)
    public TextView sportsAdviseText;
    @InjectView(R.id.report_sports_energy)
    public TextView sportsEnergy;
    @InjectView(R.id.report_eat_energy)
    public TextView eatEnergy;
    // 饮食习惯推荐
    @InjectView(R.id.report_hobbits_layout)
    public LinearLayout hobbitLayout;
    @InjectView(R.id.lsreport_hobbits_view)
    public FixGridLayout hobbitItemsLayout;
    @InjectView(R.id.report_comps_layout)
    public LinearLayout compsEvaLayout;
    @InjectView(R.id.report_comps_list)
    public LinearLayout compsListLayout;
    @InjectView(R.id.report_loseweight_nur_comps)
    public LinearLayout nurCompsLayout; // 瘦身营养成分需求摄入
    @InjectView(R.id.report_meatal_advise_layout)
    public LinearLayout mentalAdviseLayout;
    @InjectView(R.id.report_meatal_advise_text)
    public TextView mentalAdviseText;
    @InjectView(R.id.lsreport_service_layout)
    public LinearLayout serviceBottomLayout;
    @InjectView(R.id.lsreport_normal_layout)
    public LinearLayout normalBottomLayout;
    @InjectView(R.id.shoushenzhouqi)
    public LsTextView shoushenzhouqi;//瘦身周期

    // 默认显示真实数据
    public boolean isShowRealData = true;
    public JsonObject testReport;
    // 显示数字还是 进度条 判断饮食能量
    public boolean isShowNumber = false;
    // 缓存实际摄入营养和推荐营养的
    public Map<String, Float> recordcomps = new HashMap<String, Float>();
    public Map<String, Float> recommendcomps = new HashMap<String, Float>();
    public HealthActivity healthActivity;
    public String data;

    /**
     * Counts outstanding requests; closeProDialogbyCount lowers it and closes the progress dialog
     * once it reaches zero or below.
     */
    public int requestCount = 0; // 请求数据个数

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.frag_health_report, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // The host must be a HealthActivity, or this cast throws ClassCastException; onBack and
        // initView later rely on this reference.
        healthActivity = (HealthActivity) getActivity();
        // The arguments bundle must exist and hold "data", or this line throws
        // NullPointerException; whatever the value is, it is turned into a string with toString.
        data = getArguments().get("data").toString();
        initView();

        // Runs after initView, so the indicator is hidden only once the report has been filled.
        healthActivity.hideIndicatorLayout();
    }

    @Override
    public void onClick(View v) {
        // Only the left title button is handled, and it goes through the same onBack path as the
        // system back key.
        switch (v.getId()) {
            case R.id.app_left:
                // 返回
                onBack();
                break;

            default:
                break;
        }
    }

    public void initView() {

        // The left button shows the back label and the right button is hidden, so the report can
        // only be left backwards.
        setTitleLeftVisible(true, getResources().getString(R.string.title_right_back));
        setTitleRightVisible(false, "");
        setTitle(getResources().getString(R.string.title_health_thin_body_report));

        // The report always opens with the normal bottom bar, and the service bar stays hidden.
        normalBottomLayout.setVisibility(View.VISIBLE);
        serviceBottomLayout.setVisibility(View.GONE);

        setViewData();

    }

    /**
     * Looks up a subset of the report views by id from the given root and overwrites the injected
     * references with them; the meal energy, BMI description and nutrition views are not rebound.
     */
    public void initLayoutView(View view) {

        bodyBmi = (TextView) view.findViewById(R.id.body_params_bmi);
        bodyAge = (TextView) view.findViewById(R.id.body_params_age);
        bodyWeight = (TextView) view.findViewById(R.id.body_params_weight);
        bodyHeight = (TextView) view.findViewById(R.id.body_params_height);
        userHead = (ImageView) view.findViewById(R.id.body_params_user_icon);

        weightScaleView = (WeightScaleView) view
                .findViewById(R.id.weightScaleView1);

        sportsEnergy = (TextView) view.findViewById(R.id.report_sports_energy);
        eatEnergy = (TextView) view.findViewById(R.id.report_eat_energy);

        breakFirstPercent = (LsTextView) view
                .findViewById(R.id.report_breakfirst_percent);
        lunchPercent = (LsTextView) view.findViewById(R.id.report_lunch_percent);
        dinnerPercent = (LsTextView) view.findViewById(R.id.report_dinner_percent);

        shoushenzhouqi = (LsTextView) view.findViewById(R.id.shoushenzhouqi);
    }

    /**
     * Two row colors, picked by row index modulo 2 in setNutritionCompsData.
     */
    public int[] bgColors = {R.color.comps_bg01, R.color.comps_bg02};

    /**
     * Because the check is "<= 0", extra calls past zero still close the dialog instead of leaving
     * it open.
     */
    public void closeProDialogbyCount() {
        requestCount--;
        if (requestCount <= 0) {
            closeProgressDialog();
        }
    }

    // 使用数据填充报告单
    public void setViewData() {

        // Null or empty data leaves every view with its layout default and adds no nutrition rows.
        if (!StringUtil.isEmpty(data)) {
            Gson gson = new Gson();
            JsonObject jo = gson.fromJson(data, JsonObject.class);

            // Every key read below is required, because JsonObject.get returns null for an absent
            // member and the next call then throws NullPointerException.
            float bmi = jo.get("userInfo").getAsJsonObject().get("bmi").getAsFloat();
            bodyBmi.setText(bmi + "");
            bodyBmiFat.setText(LSUtil.getBMIDsc(bmi));
            bodyAge.setText(jo.get("userInfo").getAsJsonObject().get("age").getAsInt() + "");
            bodyWeight.setText(jo.get("userInfo").getAsJsonObject().get("weight").getAsString());
            // getAsInt drops any fraction of a numeric value, so a height of 172.6 shows as 172.
            // Weight, by contrast, is shown as its raw string just above.
            bodyHeight.setText(jo.get("userInfo").getAsJsonObject().get("height").getAsInt() + "");
            // The icon is chosen from sex and actLevel, both passed as strings.
            userHead.setImageResource(UserManager.getUserIconbyUser(jo.get("userInfo").getAsJsonObject().get("sex").getAsInt() + "", jo.get("userInfo").getAsJsonObject().get("actLevel").getAsInt() + ""));
            // The period is inserted as text into the health_goal_title_text format string.
            shoushenzhouqi.setText(String.format(getResources().getString(R.string.health_goal_title_text), jo.get("reduceWeightInfo").getAsJsonObject().get("period").getAsInt() + ""));

            sportsEnergy.setText(jo.get("energyInfo").getAsJsonObject().get("sportCost").getAsInt() + "");
            eatEnergy.setText(jo.get("energyInfo").getAsJsonObject().get("allowIntake").getAsInt() + "");

            // The scale view receives the current weight, the target weight and the height in that
            // order. Weight and target keep their fractions, and height is truncated to an int.
            weightScaleView.setWeight(jo.get("userInfo").getAsJsonObject().get("weight").getAsFloat(), jo.get("reduceWeightInfo").getAsJsonObject().get("targetWeight").getAsFloat(), jo.get("userInfo").getAsJsonObject().get("height").getAsInt(), true);
            // Meal keys map in order: morning to breakfast, afternoon to lunch, evening to dinner.
            breakFirstEnergy.setText(jo.get("mealEnergyInfo").getAsJsonObject().get("morning").getAsInt() + "");
            lunchEnergy.setText(jo.get("mealEnergyInfo").getAsJsonObject().get("afternoon").getAsInt() + "");
            dinnerEnergy.setText(jo.get("mealEnergyInfo").getAsJsonObject().get("evening").getAsInt() + "");

            setNutritionCompsData(jo.get("nutritionInfo").getAsJsonArray());

        }
    }

    public void setNutritionCompsData(JsonArray ja) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v;
        // Old rows are cleared first, so filling the list again replaces it instead of adding
        // duplicates.
        nurCompsLayout.removeAllViews();
        // count advances only when a row is added, so stripes alternate over the shown rows: row 0
        // gets comps_bg01, row 1 gets comps_bg02, row 2 gets comps_bg01 again.
        int count = 0;
        for (JsonElement je : ja) {
            JsonObject jo = je.getAsJsonObject();
            // Each entry needs name, intake and unit; a missing one throws NullPointerException.
            v = getDishCompItem(inflater, jo.get("name").getAsString(),
                    jo.get("intake").getAsFloat(), jo.get("unit").getAsString());
            if (null != v) {
                v.setBackgroundColor(getResources().getColor(
                        bgColors[count++ % 2]));
                nurCompsLayout.addView(v);
            }
        }

    }

    public View getDishCompItem(LayoutInflater inflater, String name,
                                float value, String unit) {
        // The value is formatted by LSUtil.getNumberStr with 1 as its second argument, and the
        // unit is appended with no separator.
        String valueStr = LSUtil.getNumberStr(value, 1) + unit;
        View view = inflater.inflate(R.layout.item_dish_comps, null);
        TextView nameV = (TextView) view.findViewById(R.id.data_name);
        TextView valueV = (TextView) view.findViewById(R.id.data_value);

        nameV.setText(name);
        valueV.setText(valueStr);
        return view;
    }

    /**
     * Maps a component type code to its icon; "999" and "998" share one icon. Codes not listed
     * leave the image unchanged, and a null type throws NullPointerException.
     */
    public void setItemImg(ImageView imgView, String type) {
        if (type.equals("10")) {
            imgView.setImageResource(R.drawable.ic_report_comp_energy);

        } else if (type.equals("30")) {
            imgView.setImageResource(R.drawable.ic_report_comp_dbz);

        } else if (type.equals("40")) {
            imgView.setImageResource(R.drawable.ic_report_comp_zf);

        } else if (type.equals("50")) {
            imgView.setImageResource(R.drawable.ic_report_comp_tshhw);

        } else if (type.equals("60")) {
            imgView.setImageResource(R.drawable.ic_report_comp_ssxw);

        } else if (type.equals("70")) {
            imgView.setImageResource(R.drawable.ic_report_comp_a);

        } else if (type.equals("75")) {
            imgView.setImageResource(R.drawable.ic_report_comp_b1);

        } else if (type.equals("80")) {
            imgView.setImageResource(R.drawable.ic_report_comp_b2);

        } else if (type.equals("85")) {
            imgView.setImageResource(R.drawable.ic_report_comp_c);

        } else if (type.equals("175")) {
            imgView.setImageResource(R.drawable.ic_report_comp_ca);

        } else if (type.equals("180")) {
            imgView.setImageResource(R.drawable.ic_report_comp_fe);

        } else if (type.equals("999")
                || type.equals("998")) {
            imgView.setImageResource(R.drawable.ic_report_comp_main);

        } else if (type.equals("20")) {
            imgView.setImageResource(R.drawable.ic_report_comp_water);

        } else if (type.equals("150")) {// 烟酸
            imgView.setImageResource(R.drawable.ic_report_comp_niacin);

        } else if (type.equals("160")) {
            imgView.setImageResource(R.drawable.ic_report_comp_dgc);

        }

    }

    /**
     * @return boolean 是否返回
     */
    @Override
    public boolean onBack() {
        // The host's stack is cleared before showBack. MainActivity is started only if
        // LsAppManager has no registered instance, so back never leaves the user without a main
        // screen.
        healthActivity.clearStack();
        healthActivity.showBack();

        if (LsAppManager.getActivity(MainActivity.class) == null) {
            mContext.startActivity(new Intent(mContext, MainActivity.class));
        }
        // Always reports the back press as handled.
        return true;
    }

}
