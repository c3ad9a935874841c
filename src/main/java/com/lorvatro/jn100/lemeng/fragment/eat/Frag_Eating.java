/*
 * Shows live nutrient progress while a meal is eaten from a multi-box scale, turning each weight
 * reading into eaten grams per box. At view creation the meal's nutrient totals are read from the
 * hosting EatActivity's joAllElement, which sets isGetCommentEnergyDone; weightData then feeds
 * each reading to countEnergy, which updates the four rings and texts, refreshes idWeight and
 * raises an over-eating alarm at most once per box through alarmedPositions. Ending the meal, by
 * button or by declining a reconnect, uploads idWeight and then finishes the activity whether the
 * upload succeeds or fails. The add button copies eaten weights into the activity's dishes and
 * switches to the add screen.
 */
package com.lorvatro.jn100.lemeng.fragment.eat;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.EatActivity;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.fragment.BaseFragmentBle;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.jn100.lemeng.utils.LsBluetoothMsgType;
import com.lorvatro.view.LsTextView;
import com.lorvatro.view.RoundScoreView;
import com.lorvatro.view.boxview.BoxDish;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.LsViewUtil;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.utils.StringUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 用餐进行中 ：页面显示 用餐每一项的进度。
 *
 */
public class Frag_Eating extends BaseFragmentBle {

    /**
     * 能量 环形进度控件
     */
    @InjectView(R.id.frag_eat_ing_energy_roundscroeview)
    private RoundScoreView roundScoreViewEnergy;
    /**
     * 脂肪 环形进度控件
     */
    @InjectView(R.id.frag_eat_ing_zf_roundscroeview)
    private RoundScoreView roundScoreViewZf;
    /**
     * 蛋白质 环形进度控件
     */
    @InjectView(R.id.frag_eat_ing_dbz_roundscroeview)
    private RoundScoreView roundScoreViewDBZ;
    /**
     * 碳水化合物 环形进度控件
     */
    @InjectView(R.id.frag_eat_ing_tshhw_roundscroeview)
    private RoundScoreView roundScoreViewTshhw;

    /**
     * 能量 文本
     */
    @InjectView(R.id.frag_eat_ing_energy_value)
    private LsTextView energyText;
    /**
     * 脂肪 文本
     */
    @InjectView(R.id.frag_eat_ing_zf_value)
    private LsTextView zfText;
    /**
     * 蛋白质 文本
     */
    @InjectView(R.id.frag_eat_ing_dbz_value)
    private LsTextView dbzText;
    /**
     * 碳水化合物 文本
     */
    @InjectView(R.id.frag_eat_ing_tshhw_value)
    private LsTextView tshhwText;

    /**
     * Animated image shown in place of the energy ring while eaten fat exceeds the fat total.
     */
    @InjectView(R.id.frag_eat_ing_energy_eat_anim)
    private ImageView overEatImg;

    @InjectView(R.id.app_title)
    private LsTextView title;

    /**
     * Totals default to 1 until getDishEnergyComment replaces them; countEnergy updates no views
     * while the energy total is below 2.
     */
    private int allEnergy = 1;
    private int allDbz = 1;
    private int allZf = 1;
    private int allTshhw = 1;

    /**
     * Set only after all four totals are read; weightData skips countEnergy until then.
     */
    private boolean isGetCommentEnergyDone = false;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_eat_ing, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        // The energy ring gets a 16dp stroke, the other three rings 8dp.
        int widthDip = 16;
        roundScoreViewEnergy.setCircleStrokeScaleDpi(LsViewUtil.dip2px(mContext, widthDip));
        roundScoreViewEnergy.setBackColor(getResources().getColor(R.color.white));
        roundScoreViewEnergy.setFloatColor(getResources().getColor(R.color.gi_blue));

        roundScoreViewZf.setCircleStrokeScaleDpi(LsViewUtil.dip2px(mContext, 8));
        roundScoreViewZf.setBackColor(Color.rgb(255, 255, 255));
        roundScoreViewZf.setFloatColor(getResources().getColor(R.color.gi_red));

        roundScoreViewDBZ.setCircleStrokeScaleDpi(LsViewUtil.dip2px(mContext, 8));
        roundScoreViewDBZ.setBackColor(Color.rgb(255, 255, 255));
        roundScoreViewDBZ.setFloatColor(Color.rgb(230, 211, 145));

        // Only the carbohydrate ring also sets a stroke scale, applied before its dp stroke width.
        roundScoreViewTshhw.setCircleStrokeScale(1.5f);
        roundScoreViewTshhw.setCircleStrokeScaleDpi(LsViewUtil.dip2px(mContext, 8));
        roundScoreViewTshhw.setBackColor(Color.rgb(255, 255, 255));
        roundScoreViewTshhw.setFloatColor(getResources().getColor(R.color.gi_blue));

        // Runs at view creation, so EatActivity.joAllElement must already hold energy, fat,
        // protein and carbohydrate objects with a weight field; Gson's get returns null for a
        // missing member, and the chained call then throws.
        getDishEnergyComment();
    }

    @Override
    public void refreshView() {
        super.refreshView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_eat_ing_add:
                addDish();
                break;
            case R.id.frag_eat_ing_end:
                uploadDishData((EatActivity) getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * For each dish id in idWeight, sets that eaten weight on every BoxDish in the activity with
     * the same id, e.g. {12→30} calls setEated(30) on the box holding dish 12, then shows the add
     * screen.
     */
    private void addDish() {
        for (Map.Entry<Integer, Integer> entry : idWeight.entrySet()) {
            int weight = entry.getValue();
            for (BoxDish dish : ((EatActivity) getActivity()).boxDishList) {
                if (dish != null && dish.getDishId() == entry.getKey()) {
                    dish.setEated(weight);
                }
            }
        }
        ((EatActivity) getActivity()).showEatAddFrag();
    }

    private void getDishEnergyComment() {
        JsonObject jo = ((EatActivity) getActivity()).joAllElement;
        // The float weights are truncated by the int cast, e.g. 812.7 becomes 812.
        allEnergy = (int) jo.get("energy").getAsJsonObject().get("weight").getAsFloat();
        allZf = (int) jo.get("fat").getAsJsonObject().get("weight").getAsFloat();
        allDbz = (int) jo.get("protein").getAsJsonObject().get("weight").getAsFloat();
        allTshhw = (int) jo.get("carbohydrate").getAsJsonObject().get("weight").getAsFloat();
        isGetCommentEnergyDone = true;
    }

    /**
     * Dish id to the last computed eaten grams, rewritten on every reading; if two boxes hold the
     * same dish id, the higher box index overwrites the lower.
     */
    private Map<Integer, Integer> idWeight = new HashMap<Integer, Integer>();
    /**
     * Box indexes 0–3 that have already raised an over-eating alarm.
     */
    Map<Integer, Boolean> alarmedPositions = new HashMap<Integer, Boolean>();

    /**
     * 上传用餐菜品数据
     *
     * @param eatActivity
     */
    public void uploadDishData(final EatActivity eatActivity) {
        String ids = "";
        String weights = "";
        Map<Integer, Integer> eatenWeight = new HashMap<>();
        for (Map.Entry<Integer, Integer> entry : idWeight.entrySet()) {
            // Only dishes with more than 1 g eaten are sent, e.g. {5→0, 7→40, 9→15} gives ids
            // "7,9" and weights "40,15"; both strings come from one iteration of the same map, so
            // the nth weight pairs with the nth id.
            if(entry.getValue() > 1){
                eatenWeight.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<Integer, Integer> entry : eatenWeight.entrySet()) {
            ids += entry.getKey();
            ids += ",";
            weights += entry.getValue();
            weights += ",";
        }
        // Trims the trailing comma; with nothing eaten both strings stay empty and are still
        // posted.
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (weights.endsWith(",")) {
            weights = weights.substring(0, weights.length() - 1);
        }

        RequestParams params = new RequestParams();
        params.put("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
        params.put("meal_type", eatActivity.curType + "");
        params.put("dish_ids", ids);
        params.put("dish_weights", weights);
        params.put("duration", "0");
        params.put("dish_type", "2");
        // Both callbacks close this dialog, toast a message and finish the activity, so the meal
        // ends whether or not the upload worked.
        showProgressDialog();
        HttpUtil.post(params, RequestCommand.REQUEST_MEAL_SAVEMEAL, new BaseListener() {
            @Override
            public void onError(String err) {
                closeProgressDialog();
                LsToast.show(mContext, err);
                eatActivity.finish();
            }

            @Override
            public void onComplete(String content) {
                closeProgressDialog();
                LsToast.show(mContext, "用餐记录上传成功！");
                eatActivity.finish();
            }
        });
    }

    /**
     * Expects data to hold at least four box weights, read by index 0–3 against boxDishList.
     */
    private void countEnergy(int[] data) {
        int eatEnergy = 0;
        int eatDbz = 0;
        int eatZf = 0;
        int eatTshhw = 0;

        for (int i = 0; i < 4; i++) {
            // When the activity has no box list, it shows an error toast, finishes the activity
            // and stops processing this reading.
            if (getActivity() != null && ((EatActivity) getActivity()).boxDishList == null) {
                LsToast.show(mContext, "系统异常请重试！");
                getActivity().finish();
                return;
            }
            BoxDish boxDish = ((EatActivity) getActivity()).boxDishList[i];
            if (boxDish != null) {
                int curWeight = data[i];
                boxDish.setBoxWeight(curWeight, 210);
                int fillWeight = boxDish.getFillWeight();
                // Eaten grams are fill weight minus current weight, clamped at 0, e.g. fill 250
                // and current 180 give 70; with a dish energy of 1.2 this adds 84 to eatEnergy.
                // Each box's product is truncated before summing.
                int eaten = fillWeight - curWeight;
                if (eaten < 0) {
                    eaten = 0;
                }
                eatEnergy += (int) (eaten * boxDish.getDishEnergy());
                eatDbz += (int) (eaten * boxDish.getDishDbz());
                eatZf += (int) (eaten * boxDish.getDishZf());
                eatTshhw += (int) (eaten * boxDish.getDishTshhw());
                idWeight.put(boxDish.getDishId(), eaten);
                checkBoxIsOverEat(boxDish, curWeight, i);
            }
        }
        // Every ring and text is refreshed on each reading, so the display always reflects the
        // latest weights, not an accumulation.
        if (allEnergy >= 2) {
            roundScoreViewEnergy.setScoreValue(eatEnergy, allEnergy);
            energyText.setText(eatEnergy + "");
            AnimationDrawable anim = (AnimationDrawable) overEatImg.getDrawable();
            // The over-eating animation is triggered by fat, not energy, and swaps visibility with
            // the energy ring.
            if (eatZf > allZf && allZf > 0) {
                anim.start();
                overEatImg.setVisibility(View.VISIBLE);
                roundScoreViewEnergy.setVisibility(View.INVISIBLE);
            } else {
                anim.stop();
                overEatImg.setVisibility(View.INVISIBLE);
                roundScoreViewEnergy.setVisibility(View.VISIBLE);
            }
            roundScoreViewZf.setScoreValue(eatZf, allZf);
            zfText.setText(eatZf + "g");
            roundScoreViewDBZ.setScoreValue(eatDbz, allDbz);
            dbzText.setText(eatDbz + "g");
            roundScoreViewTshhw.setScoreValue(eatTshhw, allTshhw);
            tshhwText.setText(eatTshhw + "g");
        }
    }

    /**
     * Recomputes eaten grams the same way as countEnergy and alarms once a box exceeds its
     * catering weight, e.g. catering 100, fill 250, current 140 gives 110 and triggers.
     */
    private void checkBoxIsOverEat(BoxDish boxDish, int curWeight, int pos) {
        int cateringWeight = boxDish.getCateringWeight();
        int fillWeight = boxDish.getFillWeight();
        int eaten = fillWeight - curWeight;
        if (eaten < 0) {
            eaten = 0;
        }
        if (eaten > cateringWeight && !alarmedPositions.containsKey(pos)) {
            // The position is marked before the preference is checked, so a box with warnings off
            // never alarms later in this meal.
            alarmedPositions.put(pos, true);
            // With no logged-in user the preference key uses user id 0; both preferences default
            // to true.
            int userId = 0;
            if (UserManager.user != null) {
                userId = UserManager.user.getUserid();
            }
            boolean overWarn = PreferenceUtil.getBoolean("over_warn" + userId, true);
            if (overWarn) {
                EatActivity main = (EatActivity) getActivity();
                main.sendAlarmlight(mContext, pos, PreferenceUtil.getBoolean("eat_over_remind", true));
            }
        }
    }

    @Override
    public boolean onBack() {
        // Always returns true after the toast, so leaving the meal goes through the end button or
        // a declined reconnect, both of which upload.
        LsToast.show(mContext, "请结束用餐！");
        return true;
    }

    @Override
    public void weightData(int[] data) {
        super.weightData(data);
        for (int i = 0; i < 4; i++) {
            // countEnergy runs only once the nutrient totals are loaded.
            if (isGetCommentEnergyDone) {
                countEnergy(data);
            }
        }
    }

    @Override
    public void connectSuccess() {
        super.connectSuccess();
        // Closes any dialog opened by connectFail or scanNotFindDevice.
        closeBlueToothDialog();
    }

    @Override
    public void connectFail() {
        super.connectFail();
        // Confirming shows the scanning dialog and reconnects to the saved device's MAC; declining
        // closes the dialog and uploads what was recorded, which finishes the activity.
        showBlueToothDialog(LsBluetoothMsgType.EatingBreak, new LsJudgeDialog.JudgeListener() {
            @Override
            public void onclick(View v, boolean isConfirm) {
                if(isConfirm){
                    showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                    EatActivity main = (EatActivity) getActivity();
                    main.sendConnectOrder(UserManager.deviceInfo.getMac());
                }else{
                    closeBlueToothDialog();
                    uploadDishData((EatActivity) getActivity());
                }
            }
        });
    }

    @Override
    public void connectAbort() {
        // An aborted connection takes the same path as a failed one.
        connectFail();
    }

    @Override
    public void scanNotFindDevice() {
        super.scanNotFindDevice();
        // Offers the same reconnect-or-upload choice as connectFail, with the not-found message.
        showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDeviceInEating, new LsJudgeDialog.JudgeListener() {
            @Override
            public void onclick(View v, boolean isConfirm) {
                if(isConfirm){
                    showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                    EatActivity main = (EatActivity) getActivity();
                    main.sendConnectOrder(UserManager.deviceInfo.getMac());
                }else{
                    closeBlueToothDialog();
                    uploadDishData((EatActivity) getActivity());
                }
            }
        });
    }
}
