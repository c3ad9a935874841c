/*
 * Screen size fields set from outside, plus helpers that convert dp to pixels and measure a view
 * before layout.
 */
package com.ixrelix.core.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕尺寸和控件尺寸
 */
public class LsViewUtil {
    /** 屏幕宽度（像素），启动页设置 */
    public static int ScreenWidth = 0;
    /** 屏幕高度（像素），启动页设置 */
    public static int ScreenHeight = 0;

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, so the result rounds to the nearest pixel: 3dp at density
        // 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 按布局参数测量控件（未定的宽高不限），之后可读 getMeasuredWidth/Height
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        int width = p == null ? ViewGroup.LayoutParams.WRAP_CONTENT : p.width;
        int height = p == null ? ViewGroup.LayoutParams.WRAP_CONTENT : p.height;
        // Only a positive size is measured as EXACTLY; MATCH_PARENT, WRAP_CONTENT and 0 all
        // measure as UNSPECIFIED, so the view reports the size it wants.
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }
}
