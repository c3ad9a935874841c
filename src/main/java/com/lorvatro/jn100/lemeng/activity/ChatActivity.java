/*
 * Chat screen that works out which account to talk to, stores it in UserManager.dietEMAccount, and
 * hosts a ChatFragment that gets that id under the "userId" argument. The header buttons close the
 * screen, open ChatSettingActivity, or open WebViewActivity with a login URL and a form-encoded
 * post body. The service panel is shown only for VIP status "2" or "4". Each onResume refreshes
 * the fragment and asks the server for the current status, which updates UserManager.userInfo and
 * the panel. When no MainActivity is on LsAppManager's stack, finish() restarts at SplashActivity.
 */
package com.lorvatro.jn100.lemeng.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.easemob.easeui.ui.EaseBaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.app.LsAppManager;
import com.lorvatro.jn100.lemeng.database.ManagerFactory;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.fragment.chat.ChatFragment;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.view.LsTextView;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.utils.StringUtil;

/**
 * 聊天页面
 * 
 */
public class ChatActivity extends EaseBaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no chat screen is alive.
     */
    public static ChatActivity activityInstance;
    private ChatFragment chatFragment;
    private String toChatUsername;
    private LsTextView appLeftBtn;
    private ImageView appRightBtn;
    private LinearLayout addServerBtn ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        activityInstance = this;
        // Falls back to the saved "dietiaHxUserName" preference when the extras are missing, lack
        // "userId", or hold an empty value.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("userId")) {

            // 参数有可能为空，甚至是没有参数
            toChatUsername = getIntent().getExtras().getString("userId");
            if (StringUtil.isEmpty(toChatUsername)) {
                toChatUsername = PreferenceUtil
                        .getString("dietiaHxUserName");
            }
        } else {
            toChatUsername = PreferenceUtil
                    .getString("dietiaHxUserName");
        }
        LogUtils.i("intent get EaseConstant.EXTRA_USER_ID = " + toChatUsername);

        // 记录当前聊天账号
        UserManager.dietEMAccount = toChatUsername;

        chatFragment = new ChatFragment();
        // The Intent is only a carrier for building a Bundle that holds toChatUsername under
        // "userId" for the fragment's arguments.
        Intent i = new Intent();
        i.putExtra("userId", toChatUsername);
        chatFragment.setArguments(i.getExtras());
        // 关联fragment
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, chatFragment).commit();
        initView();

        // Registered on LsAppManager's stack, and finish() removes it again.
        LsAppManager.addActivity(this);

        if (getActionBar() != null) {
            getActionBar().hide();
        }

    }

    private void initView() {
        appLeftBtn = (LsTextView) findViewById(R.id.app_left);
        appRightBtn = (ImageView) findViewById(R.id.app_right);
        addServerBtn= (LinearLayout)findViewById(R.id.activity_chat_server_panel);
        appLeftBtn.setOnClickListener(this);
        appRightBtn.setOnClickListener(this);
        addServerBtn.setOnClickListener(this);
        // With no userInfo loaded, the panel keeps the visibility set in the layout.
        if(UserManager.userInfo != null){
            if("2".equals(UserManager.userInfo.getVipStatus()) || "4".equals(UserManager.userInfo.getVipStatus())){
                addServerBtn.setVisibility(View.VISIBLE);
            }else{
                addServerBtn.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityInstance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String username = intent.getStringExtra("userId");
        // For the same contact the intent is handled normally. For another contact, or a missing
        // "userId", this screen closes and a new one starts, so each chat screen shows exactly one
        // contact.
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Back is handed entirely to chatFragment, which decides whether the screen closes.
        chatFragment.onBackPressed();
    }

    @Override
    public void finish() {
        // With MainActivity still on the stack, the screen simply closes. Otherwise it also
        // reloads user data through initUserData and starts SplashActivity, since no main screen
        // remains to return to.
        if (null != LsAppManager.getActivity(MainActivity.class)) {
            super.finish();
        } else {
            super.finish();
            ManagerFactory.getUserManager(this).initUserData();
            startActivity(new Intent(this, SplashActivity.class));
        }
        if (null != this) {
            LsAppManager.getActivityStack().remove(this);
        }
    }

    //////////////////////
    //自定义getter
    //////////////////////
    public String getToChatUsername() {
        return toChatUsername;
    }

    //////////////////////
    //onClick
    //////////////////////
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.app_left:
            finish();
            break;
        case R.id.app_right:
            startActivity(new Intent(this,ChatSettingActivity.class));
            break;
        case R.id.activity_chat_server_panel:
            // Builds the form body type=server&category=12 with the stored username and password,
            // each encoded by Uri.encode (a name "a b" becomes "a%20b"). The URL and body go to
            // WebViewActivity as "url" and "postData".
            String urlServer=LsAppConfig.getServicerAddress("web")+"mobile/login.do";
            String postServer=new StringBuilder("type=server&category=12&")
            		.append("username=").append(Uri.encode(UserManager.user.getUsername()))
            		.append("&password=").append(Uri.encode(UserManager.user.getPasswd())).toString() ;
            startActivity(new Intent(this,WebViewActivity.class).putExtra("url", urlServer).putExtra("postData", postServer));
            break;
        default:
            break;

        }
    }

    /**
     * Refreshes the chat view, then re-checks the VIP status, so the panel follows changes made
     * while the screen was in the background.
     */
    protected void onResume() {
        super.onResume();
        if (chatFragment != null){
            chatFragment.refreshView();
        }
        checkUserVipStatus();
    }

    /**
     * Posts empty params to REQUEST_USER_GETSTATUS. Errors are ignored, which leaves the panel in
     * its current state.
     */
    private void checkUserVipStatus() {
        RequestParams params = new RequestParams();
        HttpUtil.post(params, RequestCommand.REQUEST_USER_GETSTATUS, new BaseListener() {

            @Override
            public void onError(String err) {
            }

            @Override
            public void onComplete(String result) {
                try {
                    Gson gson = new Gson();
                    JsonObject root = gson.fromJson(result, JsonObject.class);
                    // Expects a JSON object with an integer "vipstatus". A missing field or a
                    // non-JSON reply throws and is caught below, leaving the state unchanged.
                    int vipStatus = root.get("vipstatus").getAsInt();
                    if(UserManager.userInfo != null){
                        // Stored as a string so that the "2"/"4" checks match; for example, 4
                        // becomes "4".
                        UserManager.userInfo.setVipStatus(vipStatus+"");
                    }
                    if(UserManager.userInfo != null){
                        if(UserManager.userInfo.getVipStatus().equals("2") || UserManager.userInfo.getVipStatus().equals("4")){
                            addServerBtn.setVisibility(View.VISIBLE);
                        }else {
                            addServerBtn.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
                }
            }
        });
    }

}
