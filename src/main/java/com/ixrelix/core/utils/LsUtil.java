/*
 * Static helpers: network and WebView checks, a meal slot by hour, and pass-throughs to
 * LsBluetoothHelp and LsViewUtil.
 */
package com.ixrelix.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Calendar;

/**
 * 常用工具
 */
public class LsUtil {

    /** 网络是否可用 */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; a missing service
        // or no active network gives false.
        return info != null && info.isConnected();
    }

    /** 能否使用webview加载网页 */
    public static boolean webViewEnable() {
        // SDK_INT > 17 means API level 18 or later.
        return Build.VERSION.SDK_INT > 17;
    }

    public static boolean isSupportBluetooth(Context context) {
        return LsBluetoothHelp.isSupportBluetooth(context);
    }

    public static boolean isSupportBle(Context context) {
        return LsBluetoothHelp.isSupportBle(context);
    }

    /**
     * 到了时间的最后一餐：0 还没到早餐(0-6点)，1 早餐(6-11点)，2 午餐(11-16点)，3 晚餐(16点起)
     */
    public static int getMealTypeByTime(Calendar c) {
        int h = c.get(Calendar.HOUR_OF_DAY);
        // Only the hour is read, and each bound belongs to the later slot: hour 10 gives 1, hour
        // 11 gives 2, and hour 16 gives 3.
        if (h < 6) {
            return 0;
        } else if (h < 11) {
            return 1;
        } else if (h < 16) {
            return 2;
        }
        return 3;
    }

    public static int dip2px(Context context, float dpValue) {
        return LsViewUtil.dip2px(context, dpValue);
    }
}
