/*
 * Root page of MainActivity: it builds one bottom tab per AppFrame menu and shows the matching
 * AppFrame page in its child container, hiding the previous one. curIndex records the selected
 * page, and getCurrentFragment, onClick and refreshView all read it, so clicks and refreshes reach
 * only the visible tab page. A page is added the first time it is selected and only hidden after
 * that, so it keeps its view and state across tab switches. AppFrame must be filled before this
 * view is created, with at least as many pages as menus.
 */
package com.ixrelix.core.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelix.core.CoreConfig;
import com.ixrelix.core.R;
import com.ixrelix.core.frame.AppFrame;
import com.ixrelix.core.frame.AppMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 主框架页：底部菜单栏按 AppFrame 的菜单建立，点第 i 个菜单显示第 i 个页面。
 */
public class FragMain extends BaseFragment {
    /**
     * Tab views in menu order; index i here pairs with menus[i] and pages[i].
     */
    private final List<View> tabs = new ArrayList<View>();
    /**
     * Created on the thread that constructs the fragment, which in MainActivity is the main
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * -1 means no page is selected yet, so getCurrentFragment returns null until the first
     * showPage.
     */
    private int curIndex = -1;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_main, null);
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        AppFrame frame = AppFrame.getAppFrame();
        LinearLayout foot = (LinearLayout) view.findViewById(R.id.frag_main_foot);
        if (frame.footLayoutParams != null) {
            foot.setLayoutParams(frame.footLayoutParams);
        }
        // menusWithoutAll hides the whole bar and its split line, but the tabs are still built.
        foot.setVisibility(CoreConfig.menusWithoutAll ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.frag_main_foot_splite).setVisibility(
                frame.isShowSplitLine && !CoreConfig.menusWithoutAll ? View.VISIBLE : View.GONE);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < frame.getMenus().size(); i++) {
            View tab = inflater.inflate(R.layout.item_foot_menu, foot, false);
            ((TextView) tab.findViewById(R.id.bottom_text)).setText(frame.getMenus().get(i).title);
            tab.findViewById(R.id.bottom_text).setVisibility(CoreConfig.menusWithoutText ? View.GONE : View.VISIBLE);
            tab.findViewById(R.id.bottom_image).setVisibility(CoreConfig.menusWithoutImg ? View.GONE : View.VISIBLE);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 先完成上一次切换，isAdded 才准确
                    getChildFragmentManager().executePendingTransactions();
                    showPage(index);
                }
            });
            foot.addView(tab);
            tabs.add(tab);
        }
        if (!frame.getPages().isEmpty()) {
            // The first page is selected on creation; with an empty page list nothing is shown and
            // curIndex stays -1.
            showPage(0);
        }
    }

    /**
     * 显示第 index 个页面，隐藏当前页面；页面建好后调用它的 refreshView
     */
    private void showPage(int index) {
        // Tapping the selected tab again does nothing, so its page is not refreshed a second time.
        if (index == curIndex) {
            return;
        }
        final BaseFragment page = AppFrame.getAppFrame().getPages().get(index).fragment;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // getCurrentFragment is read before curIndex changes, so the hide targets the page being
        // left and not the new one.
        if (getCurrentFragment() != null) {
            ft.hide(getCurrentFragment());
        }
        // A page that is already added is only shown again, which keeps the state it had when it
        // was hidden.
        if (page.isAdded()) {
            ft.show(page);
        } else {
            ft.add(R.id.frag_main_layout, page, page.TAG);
        }
        ft.commitAllowingStateLoss();
        curIndex = index;

        // Loops over tabs and reads menus[i] for each; the selected tab gets selectedIcon and
        // text_color333, and the others get normalIcon and text_color666.
        for (int i = 0; i < tabs.size(); i++) {
            AppMenu menu = AppFrame.getAppFrame().getMenus().get(i);
            ((ImageView) tabs.get(i).findViewById(R.id.bottom_image)).setImageResource(
                    i == index ? menu.selectedIcon : menu.normalIcon);
            ((TextView) tabs.get(i).findViewById(R.id.bottom_text)).setTextColor(getResources().getColor(
                    i == index ? R.color.text_color333 : R.color.text_color666));
        }
        // 在 fragment 事务之后执行
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the refresh when the page is not attached at that moment, so refreshView
                // never runs on a detached page.
                if (page.isAdded()) {
                    page.refreshView();
                }
            }
        });
    }

    /** 当前选中的页面 */
    public BaseFragment getCurrentFragment() {
        return curIndex < 0 ? null : AppFrame.getAppFrame().getPages().get(curIndex).fragment;
    }

    /** 将点击事件交给当前页面处理 */
    @Override
    public void onClick(View v) {
        if (getCurrentFragment() != null) {
            getCurrentFragment().onClick(v);
        }
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // Refreshing FragMain, as MainActivity does on restart and on back, reaches only the
        // selected tab page.
        if (getCurrentFragment() != null) {
            getCurrentFragment().refreshView();
        }
    }

    /** 首页不处理返回键，交给界面退出 */
    @Override
    public boolean onBack() {
        return false;
    }
}
