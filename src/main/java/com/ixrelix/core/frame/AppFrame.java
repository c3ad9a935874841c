/*
 * Process-wide holder of the main frame's menus, pages and footer style; FragMain reads it each
 * time it builds its view. createAppFrame keeps the lists it is given, not copies, so later
 * changes to those lists show through. Menus and pages pair by index.
 */
package com.ixrelix.core.frame;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 主框架配置：菜单和页面（按下标一一对应）以及底部菜单栏的样式，FragMain 按它搭建界面。
 */
public class AppFrame {
    private static AppFrame appFrame;

    /** 底部菜单栏的布局参数，为 null 时用布局里的 */
    public LinearLayout.LayoutParams footLayoutParams;
    /** 是否显示菜单栏上方的分割线 */
    public boolean isShowSplitLine = false;

    private List<AppMenu> menus = new ArrayList<AppMenu>();
    private List<AppPage> pages = new ArrayList<AppPage>();

    public static synchronized AppFrame getAppFrame() {
        if (appFrame == null) {
            // Starts empty on first use: no menus, no pages and no split line.
            appFrame = new AppFrame();
        }
        return appFrame;
    }

    /**
     * 替换菜单和页面，menus 和 pages 的长度相同
     */
    public void createAppFrame(List<AppMenu> menus, List<AppPage> pages) {
        this.menus = menus;
        this.pages = pages;
    }

    public List<AppMenu> getMenus() {
        return menus;
    }

    public List<AppPage> getPages() {
        return pages;
    }
}
