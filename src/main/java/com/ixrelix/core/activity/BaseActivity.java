/*
 * Base for activities that show no fragments: it keeps the activity as mContext from onCreate and
 * owns one non-cancelable progress dialog that callers open and close by hand.
 */
package com.ixrelix.core.activity;

import android.content.Context;
import android.os.Bundle;

import com.ixrelix.core.dialog.LsProgressDialog;

import roboguice.activity.RoboActivity;

/**
 * 界面基类（不含 fragment）
 */
public class BaseActivity extends RoboActivity {
    protected Context mContext;
    private LsProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            // Built on the first show and reused; with setCancelable(false) the back key cannot
            // dismiss it, so closeProgressDialog is the only way to close it.
            progressDialog = new LsProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void closeProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
