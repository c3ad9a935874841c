/*
 * Lets the user submit a new user name. The field's value is checked for emptiness, sent in one
 * POST request, and the screen closes itself once the server answers without an error. A progress
 * dialog covers the request and is closed in both the error and the completion callback, so every
 * submit that passes validation ends with the dialog dismissed.
 */
package com.lorvatro.jn100.lemeng.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.view.EditTextClear;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;

import roboguice.inject.InjectView;

public class Frag_ChangeName extends BaseFragment {


    @InjectView(R.id.frag_change_name)
    private EditTextClear userName;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_change_name, null);

        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle("修改名字");
        setTitleLeftVisible(true, "返回");
        setTitleRightVisible(false, "");
    }


    /**
     * Only clicks from the title bar's left button and the submit button do anything here; any
     * other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.frag_change_btn:
                submit();
                break;

            default:
                break;
        }
    }

    /**
     * Empty input stops before any network call, so no progress dialog is opened that would then
     * need closing.
     */
    private void submit(){
        if(StringUtil.isEmpty(userName)){
            LsToast.show(mContext, "用户名不能为空");
            return;
        }
        showProgressDialog();
        RequestParams params = new RequestParams();
        params.put("username", userName.getText().toString());
        HttpUtil.post(params, RequestCommand.REQUEST_USER_CHANGEMYID, new BaseListener() {
            @Override
            public void onError(String err) {
                closeProgressDialog();
                LsToast.show(mContext, err);
            }

            @Override
            public void onComplete(String content) {
                closeProgressDialog();
                try {
                    onBack();
                } catch (Exception e) {
                    e.printStackTrace();
                    LsToast.show(mContext, "系统错误："+e.getLocalizedMessage());
                }
            }
        });
    }



}
