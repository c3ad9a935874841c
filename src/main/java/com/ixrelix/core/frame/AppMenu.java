/*
 * Immutable description of one tab: its title and the icon resources FragMain shows when the tab
 * is unselected or selected.
 */
package com.ixrelix.core.frame;

/**
 * 主框架的一个菜单：标题和未选中、选中时的图标。第 i 个菜单打开 AppFrame 的第 i 个页面。
 */
public class AppMenu {
    public final String title;
    public final int normalIcon;
    public final int selectedIcon;

    public AppMenu(String title, int normalIcon, int selectedIcon) {
        this.title = title;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
    }
}
