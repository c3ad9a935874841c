/*
 * Holds app-wide settings as mutable static fields: the database name and version, the root folder
 * and log file names, debug switches, the page transition choice, the menu position, and which
 * parts of the menus are hidden.
 */
package com.ixrelix.core;

import com.ixrelix.core.frame.MenusPosition;

//各种开关  配置

public class CoreConfig {
	
	public static int AppVersionCode=0;
	public static String DBName="core.db";
	public static int DBVersion=1;
	public static String folderRoot="core";
	public static String log="log.txt";
	public static boolean deBug=false;//是否开启调试模式
	public static boolean showDebug=true;//是否可以显示调试信息
	public static boolean changePageAnim=true;//是否改变页面转场方式
	public static MenusPosition menuPos = MenusPosition.BOTTOM;//菜单位置
	public static boolean menusWithoutText = false;//菜单没有文字
	public static boolean menusWithoutImg = false;//菜单没有图片
	public static boolean menusWithoutAll = false;//菜单图标和文字都没有，如果该变量为真，将不显示菜单
}
