/*
 * Host for BaseFragment pages: it owns one lazily built, non-cancelable progress dialog and
 * declares the page methods that BaseFragment calls through getActivity(). The page methods and
 * onClick do nothing here, so a subclass such as MainActivity must override showFragPage,
 * back2LastFrag and onClick before pages can switch.
 */
package com.ixrelix.core.activity;

import android.os.Bundle;
import android.view.View;

import com.ixrelix.core.dialog.LsProgressDialog;
import com.ixrelix.core.fragment.BaseFragment;

import roboguice.activity.RoboFragmentActivity;

/**
 * 显示 BaseFragment 页面的界面基类。页面的切换（showFragPage / back2LastFrag）和点击转发由子类按自己的页面实现。
 */
public class BaseFragmentActivity extends RoboFragmentActivity implements View.OnClickListener {
    private LsProgressDialog mProgressDialog;

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            // Built on the first call and reused for later shows.
            mProgressDialog = new LsProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    public void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /** 回到上一页，bundle 交给上一页 */
    public void back2LastFrag(Bundle bundle) {
    }

    /** 是否有下面一页可以回去：默认看返回栈 */
    public boolean hasLastFrag() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /** 显示一个页面 */
    public void showFragPage(BaseFragment frag) {
    }
}
