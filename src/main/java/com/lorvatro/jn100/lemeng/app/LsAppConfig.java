/*
 * Holds app-wide static settings and, in its constructor, configures the shared core framework.
 * The constructor names the database file and root folder, registers six bean classes and has
 * their tables created. It then builds the tab menus with their fragment pages and hands both
 * lists to the app frame. The static address lookup picks a pair of server addresses by appState,
 * and a system property can override the API address.
 */
package com.lorvatro.jn100.lemeng.app;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.database.bean.DeviceBean;
import com.lorvatro.jn100.lemeng.database.bean.SearchHistoryBean;
import com.lorvatro.jn100.lemeng.database.bean.TokenBean;
import com.lorvatro.jn100.lemeng.database.bean.UserBean;
import com.lorvatro.jn100.lemeng.database.bean.UserInfoBean;
import com.lorvatro.jn100.lemeng.database.bean.UserPlanBean;
import com.lorvatro.jn100.lemeng.fragment.home.Frag_Home;
import com.lorvatro.jn100.lemeng.fragment.record.Frag_Record;
import com.lorvatro.jn100.lemeng.fragment.record.Frag_Record_Test;
import com.lorvatro.jn100.lemeng.fragment.user.Frag_User;
import com.ixrelix.core.CoreConfig;
import com.ixrelix.core.database.DatabaseHelper;
import com.ixrelix.core.frame.AppFrame;
import com.ixrelix.core.frame.AppMenu;
import com.ixrelix.core.frame.AppPage;
import com.ixrelix.core.frame.MenusPosition;
import com.ixrelix.core.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class LsAppConfig extends CoreConfig {
    /**
     * Master switch: DeBugNet, EMCError and showDebug copy its value when the class loads, so all
     * three are false here.
     */
    public static final boolean DeBug = false;
    public static final boolean DeBugNet = DeBug;
    public static String LOG_FILE = "hsc_log.txt";
    /**
     * The screen size fields start at 0, and nothing in this class assigns them.
     */
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;

    public static final String APP_ROOT_FOLDER = "lorvatroHsc";
    
    public static final boolean EMCError = DeBug ;	//是否处理IM异常
    
    public static final boolean TestEMC = false;
    
    public static final boolean showDebug = DeBug;	//是否打印异常
    
    /**
     * 未读消息数目
     */
    public static int unReadMsg = 0;

    /**
     * Selects the branch in getServicerAddress: 2 picks the third case, and any value outside 0 to
     * 3 falls through to default.
     */
    public static int appState = 2;

    /**
     * Passes an empty target, so this overload always yields the API address and never the web
     * one.
     */
    public static String getServicerAddress() {
    	return getServicerAddress("");
    }
    /**
     * target must not be null because equals is called on it; only the exact string "web" selects
     * the web address.
     */
    public static String getServicerAddress(String target) {
    	String result = "";
        String resultWeb = "";

        switch (appState) {
            case 0:
            	result = "http://192.168.100.96:8000";
                resultWeb = "http://192.168.100.95:8080/lswap/";
                break;
            case 1:
            	result = "http://192.168.100.95:8080";
                resultWeb = "http://192.168.100.95:8080/lswap/";
            	break;
            case 2:
            	result = "http://api.example/";
            	resultWeb = "http://203.0.113.10/lswap/";
            	break;
            case 3:
            	result = "http://test.example:8110";
            	resultWeb = "http://192.168.100.95:8080/lswap/";
            	break;
            default:
            	result = "http://192.168.100.191:8080";
            	resultWeb = "http://192.168.100.191:8080/lswap/";
            	break;
        }
        // For any other target, the "lemeng.api" system property replaces the chosen API address
        // when it is set; the web address has no such override.
        return target.equals("web")? resultWeb: System.getProperty("lemeng.api", result);
    }
    
    /**
     * The list is static and shared by every instance, so the constructor clears it before
     * refilling; without the clear, a second construction would list each bean twice when tables
     * are created.
     */
    public static List<Class<?>> listClazz = new ArrayList<Class<?>>();

    public LsAppConfig(Context context) {
        //应用程序的目录名
    	CoreConfig.DBName = "leshihsc.db";
        CoreConfig.folderRoot = APP_ROOT_FOLDER;

        //数据库列表
        listClazz.clear();
        listClazz.add(UserBean.class);
        listClazz.add(UserInfoBean.class);
        listClazz.add(UserPlanBean.class);
        listClazz.add(DeviceBean.class);
        listClazz.add(TokenBean.class);
        listClazz.add(SearchHistoryBean.class);

        // Tables are created for every class now in listClazz before any menu or page is built.
        DatabaseHelper.getHelper(context).createTable(listClazz);

        //菜单数据
    	List<AppMenu> menus = new ArrayList<AppMenu>();
        // Menus and pages are added in the same order, so when enabled the test entry lands second
        // in both lists; put any new entry at the same position in each list.
        List<AppPage> pages = new ArrayList<AppPage>();
        
        menus.add(new AppMenu("首页",
                R.drawable.ic_tab_home_normal,
                R.drawable.ic_tab_home_selected));
        // With hasTestPage false there are three menus and three pages; with it true there are
        // four of each, and the test tab reuses the record icons.
        if (PreferenceUtil.getBoolean("hasTestPage", false)) {
        	menus.add(new AppMenu("测试",
        			R.drawable.ic_tab_record_normal,
        			R.drawable.ic_tab_record_selected));
        }
        menus.add(new AppMenu("记录",
                R.drawable.ic_tab_record_normal,
                R.drawable.ic_tab_record_selected));
        
        menus.add(new AppMenu("我的",
                R.drawable.ic_tab_user_normal,
                R.drawable.ic_tab_user_selected));

        pages.add(new AppPage(new Frag_Home())); //首页
        if (PreferenceUtil.getBoolean("hasTestPage", false)) {
        	pages.add(new AppPage(new Frag_Record())); //测试
        }
        pages.add(new AppPage(new Frag_Record_Test())); //记录
        pages.add(new AppPage(new Frag_User())); //我的

        AppFrame.getAppFrame().createAppFrame(menus, pages);

        //配置主框架
        AppFrame.getAppFrame().footLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.app_title_height));
        // The footer set above spans the full width, and its height comes from app_title_height,
        // truncated to whole pixels by the int cast.
        AppFrame.getAppFrame().isShowSplitLine = true;

        //配置底部菜单
        CoreConfig.menuPos = MenusPosition.BOTTOM;
        // Tab labels are hidden exactly when the test page is off, that is, in the three-tab
        // layout.
        CoreConfig.menusWithoutText =
        		!PreferenceUtil.getBoolean("hasTestPage", false);
    }
}
