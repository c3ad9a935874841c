/*
 * Static registry of live activities in the order they were added. MainActivity adds itself on
 * create and removes itself on destroy, and the exit and restart paths finish the stack from the
 * top down. finishActivity removes an activity before finishing it, so the later onDestroy call
 * finds nothing to remove and, since isFinishing is then true, does not finish it a second time.
 */
package com.ixrelix.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Stack;

/**
 * Activity 栈：登记活动的界面，用于查找、重启和退出应用
 */
public class CoreAppManager {
    private static final Stack<Activity> activityStack = new Stack<Activity>();

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 移出栈并结束 */
    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** 栈中最后登记的该类的界面，没有时返回 null */
    public static Activity getActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            // Needs an exact class match, so a subclass instance is not returned; the search runs
            // from the top, so the most recently added instance wins.
            if (activityStack.get(i).getClass().equals(cls)) {
                return activityStack.get(i);
            }
        }
        return null;
    }

    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    private static void finishAllActivity() {
        // Each finishActivity call removes the peeked entry, and that removal is what lets the
        // loop end.
        while (!activityStack.isEmpty()) {
            finishActivity(activityStack.peek());
        }
    }

    /**
     * 结束所有界面，从启动页重新打开应用；可以在任意线程调用
     */
    public static void reStartApp(final Context context) {
        Runnable restart = new Runnable() {
            @Override
            public void run() {
                finishAllActivity();
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    // NEW_TASK is needed to start from the application context, and CLEAR_TASK
                    // drops whatever is left of the old task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.getApplicationContext().startActivity(intent);
                }
            }
        };
        // Runs inline on the main thread and is posted to it otherwise, so the finishing and the
        // new start always happen on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            restart.run();
        } else {
            new Handler(Looper.getMainLooper()).post(restart);
        }
    }

    /** 退出应用：结束所有界面 */
    public static void AppExit(Context context) {
        finishAllActivity();
    }
}
