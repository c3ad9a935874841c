/*
 * Initializes PreferenceUtil with the application context when the process starts, before any
 * activity is created.
 */
package com.ixrelix.core.app;

import android.app.Application;

import com.ixrelix.core.utils.PreferenceUtil;

/**
 * 应用基类：给框架的工具类提供应用的 Context
 */
public class CoreApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceUtil.init(this);
    }
}
