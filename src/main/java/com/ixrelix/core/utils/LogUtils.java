/*
 * Thin wrappers over android.util.Log that write only while CoreConfig.showDebug is true; the
 * one-argument i uses the fixed tag LogUtils.
 */
package com.ixrelix.core.utils;

import android.util.Log;

import com.ixrelix.core.CoreConfig;

/**
 * 日志，CoreConfig.showDebug 为 false 时不输出
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (CoreConfig.showDebug) {
            // String.valueOf turns a null message into the text "null" instead of passing null on.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (CoreConfig.showDebug) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (CoreConfig.showDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
