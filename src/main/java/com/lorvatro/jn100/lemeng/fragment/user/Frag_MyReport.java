/*
 * Shows the slimming report by reusing the layout and view fields inherited from Frag_HealthReport
 * and filling them from a single REQUEST_USER_GETREDUCEREPORT response. The response nests its
 * values under userInfo, reduceWeightInfo, energyInfo, mealEnergyInfo and the nutritionInfo array.
 * A missing key stops the filling partway and shows a toast with the exception message. Back
 * navigation returns to the previous fragment.
 */
package com.lorvatro.jn100.lemeng.fragment.user;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthReport;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.jn100.lemeng.utils.LSUtil;
import com.ixrelix.core.utils.LsToast;

/**
 * 我的报告
 *
 */
public class Frag_MyReport extends Frag_HealthReport {

    /**
     * super.onCoreViewCreated is not called, so the inherited report views are filled only by
     * loadReportData.
     */
    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitleLeftVisible(true, getResources().getString(R.string.title_right_back));
        setTitleRightVisible(false, "");
        setTitle(getResources().getString(R.string.title_health_thin_body_report));//瘦身报告
        loadReportData();
    }

    private void loadReportData() {
        showProgressDialog();
        RequestParams params = new RequestParams();
        HttpUtil.post(params, RequestCommand.REQUEST_USER_GETREDUCEREPORT, new BaseListener() {

            @Override
            public void onError(String err) {
                closeProgressDialog();
                LsToast.show(mContext, err);
            }

            @Override
            public void onComplete(String content) {
                closeProgressDialog();
                try {
                    /**
                     * 体重
                     */
                    Gson gson = new Gson();
                    JsonObject jo = gson.fromJson(content, JsonObject.class);
                    // BMI is shown with float formatting, so 22.5 shows "22.5", and the same value
                    // is passed to LSUtil.getBMIDsc for the text shown with it.
                    float bmi = jo.get("userInfo").getAsJsonObject().get("bmi").getAsFloat();
                    bodyBmi.setText(bmi + "");
                    bodyBmiFat.setText(LSUtil.getBMIDsc(bmi));
                    bodyAge.setText(jo.get("userInfo").getAsJsonObject().get("age").getAsInt() + "");
                    // Weight is shown as the JSON string itself, while age and height go through
                    // getAsInt before being turned into text.
                    bodyWeight.setText(jo.get("userInfo").getAsJsonObject().get("weight").getAsString());
                    bodyHeight.setText(jo.get("userInfo").getAsJsonObject().get("height").getAsInt() + "");
                    // Sex and activity level are read as ints and turned back into strings for
                    // UserManager.getUserIconbyUser, which Frag_MyPlan calls with the string
                    // values under "gender" and "actLevel".
                    userHead.setImageResource(UserManager.getUserIconbyUser(jo.get("userInfo").getAsJsonObject().get("sex").getAsInt() + "", jo.get("userInfo").getAsJsonObject().get("actLevel").getAsInt() + ""));
                    // The period, converted to a string, fills the placeholder in
                    // health_goal_title_text.
                    shoushenzhouqi.setText(String.format(
                            getResources().getString(R.string.health_goal_title_text),
                            jo.get("reduceWeightInfo").getAsJsonObject().get("period").getAsInt() + ""));
                    /**
                     * 能量
                     */
                    sportsEnergy.setText(jo.get("energyInfo").getAsJsonObject().get("sportCost").getAsInt() + "");
                    eatEnergy.setText(jo.get("energyInfo").getAsJsonObject().get("allowIntake").getAsInt() + "");
                    // The scale view gets the current weight, the target weight from
                    // reduceWeightInfo and the height as an int.
                    weightScaleView.setWeight(jo.get("userInfo").getAsJsonObject().get("weight").getAsFloat(),
                            jo.get("reduceWeightInfo").getAsJsonObject().get("targetWeight").getAsFloat(),
                            jo.get("userInfo").getAsJsonObject().get("height").getAsInt(), true);
                    // The morning, afternoon and evening values fill the breakfast, lunch and
                    // dinner views, in that order.
                    breakFirstEnergy.setText(jo.get("mealEnergyInfo").getAsJsonObject().get("morning").getAsInt() + "");
                    lunchEnergy.setText(jo.get("mealEnergyInfo").getAsJsonObject().get("afternoon").getAsInt() + "");
                    dinnerEnergy.setText(jo.get("mealEnergyInfo").getAsJsonObject().get("evening").getAsInt() + "");

                    /**
                     * 饮食指导
                     */
                    setNutritionCompsData(jo.get("nutritionInfo").getAsJsonArray());
                    // These visibility changes run only after every earlier field has parsed, so
                    // after any failure the two bottom layouts keep their inherited state.
                    normalBottomLayout.setVisibility(View.VISIBLE);
                    serviceBottomLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    LsToast.show(mContext, "系统错误：" + e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public boolean onBack() {
        // Replaces the inherited back handling with a call to back2LastFrag with a null argument,
        // and always returns true.
        back2LastFrag(null);
        return true;
    }

}
