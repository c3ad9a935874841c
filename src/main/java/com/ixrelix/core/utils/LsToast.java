/*
 * Shows short toasts from any thread: on the main thread it shows the toast at once, and from any
 * other thread it posts the toast to the main looper.
 */
package com.ixrelix.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示，可以在任意线程调用
 */
public class LsToast {

    public static void show(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(Context context, int resId) {
        // The resource string is resolved on the caller's thread, before the toast is handed off.
        show(context, context.getString(resId));
    }
}
