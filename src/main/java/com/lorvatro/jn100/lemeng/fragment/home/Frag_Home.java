/*
 * The home screen: it shows images for the current meal type and, on refresh, asks the server for
 * today's report for that meal, showing the report button only when one exists. The eat button
 * checks the auto-connect setting, a 3-second click cooldown and Bluetooth LE support before it
 * opens EatActivity on a connected device, or falls back to Frag_Search. The left title button
 * fetches the user's dietitian and opens ChatActivity, logging into the Easemob chat service first
 * if needed; the right one opens Frag_Recommend. Connection and scan callbacks inherited from
 * BaseFragmentBle drive the Bluetooth dialogs and the retry or fallback choices.
 */
package com.lorvatro.jn100.lemeng.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.ChatActivity;
import com.lorvatro.jn100.lemeng.activity.EatActivity;
import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.app.LsApplication;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.fragment.BaseFragmentBle;
import com.lorvatro.jn100.lemeng.fragment.dish.Frag_Search;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.jn100.lemeng.utils.LSUtil;
import com.lorvatro.jn100.lemeng.utils.LsBluetoothMsgType;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsBluetoothHelp;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.LsUtil;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.utils.StringUtil;

import java.util.Calendar;

import roboguice.inject.InjectView;

public class Frag_Home extends BaseFragmentBle {

    @InjectView(R.id.frag_home_eat_report)
    private ImageView eatReport;
    @InjectView(R.id.frag_home_eat_time)
    private ImageView eatTime;
    @InjectView(R.id.frag_home_eat_btn)
    private ImageView eatBtn;

    /**
     * Holds the last report response that contained "dish"; a later response without it hides the
     * button but keeps this value. It is null if no such response ever arrived.
     */
    private String reportStr;
    
    /**
     * Meal type 1–3 from LSUtil.getMealType. It is sent as meal_type, passed to EatActivity and
     * Frag_Search, and compared with the time-based type in connectFail.
     */
    private int curType = 1;

    /**
     * False during the 3-second cooldown after an eat click; message 999 and refreshView set it
     * back to true.
     */
    private boolean eatBtnEnable = true;

    /**
     * Stays 0 when no user is logged in at view creation, so the setting key becomes
     * "auto_connect0"; for user 12 it would be "auto_connect12".
     */
    private int userId=0;
    
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 999:
                    // click cooldown over, eat button usable again
                    eatBtnEnable = true;
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_home, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        initTitle();
        initView();
        eatBtnEnable = true;
        if(UserManager.user!=null){
        	userId = UserManager.user.getUserid();
        }
    }

    private void initTitle() {
        setTitle(LSUtil.getMealTypeDsc());
        setTitleLeftVisible(true, "", getResources().getDrawable(R.drawable.home_left_selector));
        setTitleRightVisible(true, "", getResources().getDrawable(R.drawable.home_right_selector));
    }

    private void initView() {
        // Only types 1, 2 and 3 are handled; any other value keeps curType at its previous value
        // (1 at first) and keeps the layout's default images.
        switch (LSUtil.getMealType()) {
        case 1:
            curType = 1;
            eatTime.setImageResource(R.drawable.p028002);
            eatBtn.setImageResource(R.drawable.p028001);
            break;
        case 2:
            curType = 2;
            eatTime.setImageResource(R.drawable.p0280021);
            eatBtn.setImageResource(R.drawable.p0280011);
            break;
        case 3:
            curType = 3;
            eatTime.setImageResource(R.drawable.p0280023);
            eatBtn.setImageResource(R.drawable.p0280012);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.app_left:
            chat();
            break;
        case R.id.app_right:
            showFrag(new Frag_Recommend());
            break;
        case R.id.frag_home_eat_btn:
            // 用餐
            addDish();
            break;
        case R.id.frag_home_eat_report:
            // 查看营养分析
            Frag_Report fragReport = new Frag_Report();
            Bundle bundle = new Bundle();
            // reportStr may be null here when no report with "dish" has arrived yet.
            bundle.putString("reportStr", reportStr);
            fragReport.setArguments(bundle);
            showFrag(fragReport);
            break;
        default:
            break;
        }
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // Each refresh clears a pending cooldown early; the delayed 999 message still arrives
        // later and sets the flag again.
        eatBtnEnable = true;
        RequestParams params = new RequestParams();
        params.put("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
        params.put("meal_type", curType + "");
        showProgressDialog();
        // Both callbacks close the progress dialog opened just above.
        HttpUtil.post(params, RequestCommand.REQUEST_APP_GETMEALREPORTACTION, new BaseListener() {

            @Override
            public void onError(String err) {
                closeProgressDialog();
                LsToast.show(mContext, err);
            }

            @Override
            public void onComplete(String response) {
                closeProgressDialog();
                try {
                    Gson gson = new Gson();
                    JsonElement je = gson.fromJson(response, JsonElement.class);
                    if (je.isJsonObject()) {
                        // Only a JSON object with a "dish" key counts as a report; arrays,
                        // primitives or objects without it hide the button.
                        if (je.getAsJsonObject().has("dish")) {
                            eatReport.setVisibility(View.VISIBLE);
                            reportStr = response;
                        }else{
                        	eatReport.setVisibility(View.GONE);
                        }
                    }else{
                    	eatReport.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addDish() {
        if (mContext != null) {
            // Checked before the cooldown, so with auto-connect off, repeated clicks always go
            // straight to Frag_Search without starting a cooldown. The default is true when the
            // setting was never saved.
            if(!PreferenceUtil.getBoolean("auto_connect"+userId, true)){
            	LsToast.show(mContext, "自动连接已关闭");
            	showSearchFrag();
            	return;
            }
        	
            if (!eatBtnEnable) {
                LsToast.show(mContext, "请不要重复点击，3秒后再试！");
                return;
            }
            // The flag is cleared before the Bluetooth checks, so the cooldown applies even when
            // those checks stop early.
            eatBtnEnable = false;
            mHandler.sendEmptyMessageDelayed(999, 3000);
            if (LsUtil.isSupportBluetooth(mContext) && LsUtil.isSupportBle(mContext)) {
                // Only a result of 1 continues; any other result does nothing further here.
                if (LsBluetoothHelp.getBluetoothHelp().checkBluetoothOn(getActivity()) == 1) {
                    MainActivity main = (MainActivity) getActivity();

                    // An existing connection skips scanning and goes straight to connectSuccess.
                    if (main.isConnected()) {
                        connectSuccess();
                    } else {
                        if (UserManager.getManager(mContext).hasBindDevice()) {
                            showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                            // Connects to the bound device's stored MAC; the outcome arrives later
                            // through connectSuccess, connectFail or scanNotFindDevice.
                            main.sendConnectOrder(UserManager.deviceInfo.getMac());
                        } else {
                            LsToast.show(main, "没有绑定设备");
                        }
                    }
                }
            } else {
                LsToast.show(mContext, "您的设备不支持蓝牙4.0");
                showSearchFrag();
            }

        }
    }

    private void showSearchFrag() {
        // Opens the manual search for today and the current meal type, with setAdd2BoxView set to
        // false.
        Frag_Search fragSearch = new Frag_Search();
        fragSearch.setSelectCal(Calendar.getInstance());
        fragSearch.setAdd2BoxView(false);
        fragSearch.setCurType(curType);
        showFrag(fragSearch);
    }

    /**
     * The progress dialog opened here must be closed on every path. On the "diet" path
     * chat2Dietitian closes it.
     */
    private void chat() {
    	showProgressDialog();
        RequestParams params = new RequestParams();
        HttpUtil.post(params, RequestCommand.REQUEST_DIETICIAN_DETAIL, new BaseListener() {

            @Override
            public void onError(String err) {
            	closeProgressDialog();
                LsToast.show(mContext, err);
            }

            @Override
            public void onComplete(String response) {
                // A "diet" object without hx_username makes get return null, so getAsString
                // throws, and the catch closes the dialog.
                try {
                    Gson gson = new Gson();
                    JsonObject joData = gson.fromJson(response, JsonObject.class);
                    if(joData.has("diet")){
                    	JsonObject jo = joData.get("diet").getAsJsonObject();
                    	chat2Dietitian(jo.get("hx_username").getAsString());
                    }else{
                    	closeProgressDialog();
                    	LsToast.show(mContext, "该用户没有营养师");
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    closeProgressDialog();
                    LsToast.show(mContext, e.getLocalizedMessage());
                }
            }
        });
    }
    
    /**
     * Stores the dietitian's chat name, then reads it back from preferences for every check and
     * intent. A logged-in session opens the chat directly; otherwise it needs a stored own account
     * and password and logs in first.
     */
    private void chat2Dietitian(String hxUserName) {
    	PreferenceUtil.putString("dietiaHxUserName", hxUserName);
		if (EMChat.getInstance().isLoggedIn()) {
			mContext.startActivity(new Intent(LsApplication.appContext,
					ChatActivity.class).putExtra(
					"userId",
					PreferenceUtil
							.getString("dietiaHxUserName")));
			closeProgressDialog();
		} else {
			// Only reachable when not logged in; an empty name stops here before any login is
			// tried.
			if (StringUtil.isEmpty(PreferenceUtil
					.getString("dietiaHxUserName"))) {
				LsToast.show(mContext, "没有对应的营养师！");
				closeProgressDialog();
				return;
			}

			if (StringUtil.isEmpty(PreferenceUtil
					.getString("myHxUserName"))
					|| StringUtil
							.isEmpty(PreferenceUtil
									.getString("myHxPassword"))) {
				LsToast.show(mContext, "没有即时聊天账号！");
				closeProgressDialog();
				return;
			}

			// The intent uses the application context, while mContext starts it.
			EMChatManager.getInstance().login(
					PreferenceUtil.getString("myHxUserName"),
					PreferenceUtil.getString("myHxPassword"),
					new EMCallBack() {
						@Override
						public void onSuccess() {
							LogUtils.i("登录环信成功");
							mContext.startActivity(new Intent(
									LsApplication.appContext,
									ChatActivity.class).putExtra(
									"userId",
									PreferenceUtil
											.getString("dietiaHxUserName")));
							closeProgressDialog();
						}

						@Override
						public void onProgress(int progress, String status) {
							LogUtils.i("登录环信中progress =  " + progress
									+ " status = " + status);
						}

						// A failed login only logs and closes the dialog; the user sees no toast.
						@Override
						public void onError(int code, String error) {
							LogUtils.i("登录环信失败code =  " + code + " error = "
									+ error);
							closeProgressDialog();
						}
					});
		}
	}

   

    @Override
    public void connectSuccess() {
        // Reached both from addDish when already connected and as a connection callback; the
        // Bluetooth dialog is closed before EatActivity starts.
        super.connectSuccess();
        closeBlueToothDialog();
        Intent i = new Intent();
        i.setClass(mContext, EatActivity.class);
        i.putExtra("curType", curType);
        // isTakeFood is false for this entry; curType tells EatActivity which meal is being eaten.
        i.putExtra("isTakeFood", false);
        mContext.startActivity(i);
    }

    @Override
    public void connectFail() {
        super.connectFail();
        // Confirm retries the scan and connection with the bound MAC; cancel falls back to manual
        // search only once the meal time has come.
        showBlueToothDialog(LsBluetoothMsgType.ConnectFail, new LsJudgeDialog.JudgeListener() {

            @Override
            public void onclick(View v, boolean isConfirm) {
                if (isConfirm) {
                    showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                    MainActivity main = (MainActivity) getActivity();
                    main.sendConnectOrder(UserManager.deviceInfo.getMac());
                } else {
                    closeBlueToothDialog();
                    int dueType = LsUtil.getMealTypeByTime(Calendar.getInstance());

                    // For example, curType 3 while the time gives 2 shows the toast; curType 2
                    // while the time gives 3 opens the search.
                    if (curType > dueType) {
                        LsToast.show(mContext, "未到用餐时间！");
                    } else {
                        showSearchFrag();

                    }
                }
            }
        });
    }

    @Override
    public void scanFindDevice() {
        super.scanFindDevice();
        // After the base handling, shows the callback name as a plain toast.
        LsToast.show(mContext, "scanFindDevice");
    }

    @Override
    public void scanFinish() {
        super.scanFinish();
        // After the base handling, shows the callback name as a plain toast.
        LsToast.show(mContext, "scanFinish");
    }

    @Override
    public void scanNotFindDevice() {
        super.scanNotFindDevice();
        // Like connectFail, but cancel goes to the search with no meal-time check.
        showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDevice, new LsJudgeDialog.JudgeListener() {

            @Override
            public void onclick(View v, boolean isConfirm) {
                if (isConfirm) {
                    showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                    MainActivity main = (MainActivity) getActivity();
                    main.sendConnectOrder(UserManager.deviceInfo.getMac());
                } else {
                    closeBlueToothDialog();
                    showSearchFrag();
                }

            }
        });
    }

}
