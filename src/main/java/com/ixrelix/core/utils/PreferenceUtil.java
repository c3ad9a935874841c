/*
 * Wraps one private SharedPreferences file named after the app package. init must run before any
 * other method, because every getter and putter reads the static field set there. Each put uses
 * commit, which writes to storage before it returns, so a value is already saved when the call
 * ends.
 */
package com.ixrelix.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的偏好设置，CoreApplication 启动时 init
 */
public class PreferenceUtil {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    /** 没有时返回 "" */
    public static String getString(String key) {
        return preferences.getString(key, "");
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }
}
