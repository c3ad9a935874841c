/*
 * Shows the user's plan screen. The header holds the avatar, name, membership label and rename
 * button, and the body holds sex, birthday, height, weight, activity level and target cycle. When
 * the view is created, the header is filled from a JSON string passed in the fragment arguments
 * under "data", and the plan body is then fetched from the server. refreshView fetches both header
 * and body from the server, and a header response replaces the stored data string. Clicks go back,
 * open the report fragment, start HealthActivity or open the rename fragment.
 */
package com.lorvatro.jn100.lemeng.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.jn100.lemeng.utils.LSUtil;
import com.lorvatro.view.LsTextView;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;

import roboguice.inject.InjectView;

/**
 * 我的计划
 *
 */
public class Frag_MyPlan extends BaseFragment {

    /**
     * Injected by RoboGuice from the layout inflated in onCoreCreateView; the six plan fields are
     * written only by the server response handled in initViewData.
     */
    @InjectView(R.id.frag_myplan_sex)
    private LsTextView sex;

    @InjectView(R.id.frag_myplan_birthday)
    private LsTextView birthday;

    @InjectView(R.id.frag_myplan_height)
    private LsTextView height;

    @InjectView(R.id.frag_myplan_weight)
    private LsTextView weight;

    @InjectView(R.id.frag_myplan_actlevel)
    private LsTextView actlevel;

    @InjectView(R.id.frag_myplan_cycle)
    private LsTextView cycle;

    /**
     * Header views, written both from the "data" argument and from the REQUEST_USER_MYPAGE
     * response, with matching parsing code in each place.
     */
    @InjectView(R.id.frag_user_top_user_icon)
    private ImageView userIcon;
    @InjectView(R.id.frag_user_top_user_name)
    private LsTextView nameText;
    @InjectView(R.id.frag_user_top_user_vip_status)
    private LsTextView vipStatus;
    @InjectView(R.id.frag_user_top_user_change_name)
    private LsTextView changeNameBtn;

    /**
     * Raw JSON for the header; taken from the arguments at creation and overwritten by each header
     * response that arrives on refresh.
     */
    String data = null;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.frag_myplan, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle("我的计划");
        setTitleLeftVisible(true, "返回");
        setTitleRightVisible(false, "");

        // Header setup needs the arguments Bundle; without a "data" key the header views keep
        // their layout defaults and only the plan body is loaded.
        if (getArguments().containsKey("data")) {
            data = getArguments().getString("data");
            Gson gson = new Gson();
            JsonObject jo = gson.fromJson(data, JsonObject.class);
            // The avatar resource is chosen from the gender and activity level strings, so both
            // keys must be present in the argument JSON.
            int resId = UserManager.getUserIconbyUser(jo.get("gender").getAsString(), jo.get("actLevel").getAsString());
            userIcon.setImageResource(resId);
            // The name view keeps its previous text when username is absent or JSON null.
            if (jo.has("username") && !jo.get("username").isJsonNull()) {
                String name = jo.get("username").getAsString();
                nameText.setText(name);
            }
            // A non-empty status code chooses the label; for example "20" shows 服务用户 and an
            // unlisted code such as "60" shows 其他. An empty code leaves the label unchanged.
            if (!StringUtil.isEmpty(jo.get("vipstauts").getAsString())) {
                switch (jo.get("vipstauts").getAsString()) {
                    case "10":
                        vipStatus.setText("评测用户");
                        break;
                    case "20":
                        vipStatus.setText("服务用户");
                        break;
                    case "30":
                        vipStatus.setText("服务过期");
                        break;
                    case "40":
                        vipStatus.setText("试用服务");
                        break;
                    case "50":
                        vipStatus.setText("试用过期");
                        break;
                    default:
                        vipStatus.setText("其他");
                        break;
                }
            }
            // A flag_name of 0 shows the rename button; any other value hides it with INVISIBLE,
            // so it still takes up its space in the layout.
            if (jo.get("flag_name").getAsInt() == 0) {
                changeNameBtn.setVisibility(View.VISIBLE);
            } else {
                changeNameBtn.setVisibility(View.INVISIBLE);
            }
        }
        // Runs after the header step whether or not the arguments held data.
        initViewData();
    }

    private void initViewData() {
        // The dialog is closed first thing in both onError and onComplete.
        showProgressDialog();
        RequestParams params = new RequestParams();
        HttpUtil.post(params, RequestCommand.REQUEST_USER_GETMYPLAN, new BaseListener() {

            @Override
            public void onError(String err) {
                closeProgressDialog();
                LsToast.show(mContext, err);

            }

            @Override
            public void onComplete(String content) {
                closeProgressDialog();
                try {
                    Gson gson = new Gson();
                    JsonObject jo = gson.fromJson(content, JsonObject.class);
                    // Gender code "10" shows 男 and any other value shows 女; for example "20" shows
                    // 女.
                    sex.setText(jo.get("gender").getAsString().equals("10") ? "男" : "女");
                    birthday.setText(jo.get("birthday").getAsString());
                    // Height is read as an int and weight as a float, so 170 gives "170cm" and 65
                    // gives "65.0kg".
                    height.setText(jo.get("height").getAsInt() + "cm");
                    weight.setText(jo.get("weightOrigin").getAsFloat() + "kg");
                    actlevel.setText(LSUtil.getSportLevel(jo.get("actLevel").getAsString()));
                    // A target of 60 and a period of 3 give "60.0kg", six "&nbsp;" sequences, then
                    // "3个月".
                    cycle.setText(jo.get("weightTarget").getAsFloat() + "kg&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                            + jo.get("period").getAsInt() + "个月");
                } catch (Exception e) {
                    // A missing key or wrong type anywhere in the response ends up here; views set
                    // before the failure keep their new text and the rest keep their old text.
                    e.printStackTrace();
                    LsToast.show(mContext, "系统错误：" + e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.frag_myplan_report:
                showFrag(new Frag_MyReport());
                break;
            case R.id.frag_myplan_rebtn:
                // Starts HealthActivity as a separate activity, whereas the report and rename
                // entries replace the current fragment through showFrag.
                Intent i = new Intent();
                i.setClass(mContext, HealthActivity.class);
                startActivity(i);
                break;
            case R.id.frag_user_top_user_change_name:
                showFrag(new Frag_ChangeName());
                break;
        }
    }

    /**
     * Header-only request, used by refreshView. It repeats the header parsing from
     * onCoreViewCreated with its own status labels: "30" shows 过期用户, "40" shows 赠送服务 and "50"
     * falls through to 其他.
     */
    private void initViewDataTop() {
        showProgressDialog();
        RequestParams params = new RequestParams();
        HttpUtil.post(params, RequestCommand.REQUEST_USER_MYPAGE, new BaseListener() {

            @Override
            public void onError(String err) {
                closeProgressDialog();
                LsToast.show(mContext, err);
            }

            @Override
            public void onComplete(String content) {
                closeProgressDialog();
                try {
                    Gson gson = new Gson();
                    // Stored before parsing, so a response that then fails to parse still replaces
                    // the previous data string.
                    data = content;
                    JsonObject jo = gson.fromJson(data, JsonObject.class);
                    int resId = UserManager.getUserIconbyUser(jo.get("gender").getAsString(), jo.get("actLevel").getAsString());
                    userIcon.setImageResource(resId);
                    if (jo.has("username") && !jo.get("username").isJsonNull()) {
                        String name = jo.get("username").getAsString();
                        nameText.setText(name);
                    }
                    if (!StringUtil.isEmpty(jo.get("vipstauts").getAsString())) {
                        switch (jo.get("vipstauts").getAsString()) {
                            case "10":
                                vipStatus.setText("评测用户");
                                break;
                            case "20":
                                vipStatus.setText("服务用户");
                                break;
                            case "30":
                                vipStatus.setText("过期用户");
                                break;
                            case "40":
                                vipStatus.setText("赠送服务");
                                break;
                            default:
                                vipStatus.setText("其他");
                                break;
                        }
                    }
                    if (jo.get("flag_name").getAsInt() == 0) {
                        changeNameBtn.setVisibility(View.VISIBLE);
                    } else {
                        changeNameBtn.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    // Failures here only reach printStackTrace; unlike initViewData, no toast is
                    // shown.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void refreshView() {
        // The header request is started before the plan request; each one calls showProgressDialog
        // and calls closeProgressDialog from its own callback.
        super.refreshView();
        initViewDataTop();
        initViewData();
    }
}
