/*
 * Keeps a stack of BaseFragment pages inside one FrameLayout, with FragMain at the bottom.
 * showFragPage hides the current page and adds the new one on top, and back2LastFrag removes the
 * top page, then shows and refreshes the one below. Back and click events always go to the page on
 * top. FragMain stays in the stack from onCreate on, so getCurrentFragment never peeks an empty
 * stack.
 */
package com.ixrelix.core.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrelix.core.CoreConfig;
import com.ixrelix.core.R;
import com.ixrelix.core.app.CoreAppManager;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.utils.LsToast;

import java.util.Stack;

/**
 * 主界面：底部是 FragMain（菜单和页面），showFragPage 打开的页面全屏压在它上面，back2LastFrag 回到下面一页。
 */
public class MainActivity extends BaseFragmentActivity {
    /** 栈底是 FragMain，栈顶是当前页 */
    private final Stack<BaseFragment> fragStack = new Stack<BaseFragment>();
    /**
     * Uptime of the first back press of a pending exit; 0 means no press has been recorded.
     */
    private long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 界面总是按 AppFrame 重新搭建，不恢复保存的 fragment
        super.onCreate(null);
        FrameLayout root = new FrameLayout(this);
        // The id lets the transactions here and in showFragPage use R.id.app_root_view as their
        // container.
        root.setId(R.id.app_root_view);
        setContentView(root);
        CoreAppManager.addActivity(this);

        FragMain fragMain = new FragMain();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.app_root_view, fragMain, fragMain.TAG).commitAllowingStateLoss();
        // Pushed at once even though the commit runs later, so the stack, not the fragment
        // manager, decides which page is current.
        fragStack.push(fragMain);
    }

    /** 从别的界面回到前台时刷新当前页；首次启动时不刷新 */
    @Override
    protected void onRestart() {
        super.onRestart();
        getCurrentFragment().refreshView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreAppManager.finishActivity(this);
    }

    /** 当前页：FragMain 或最上面打开的页面 */
    public BaseFragment getCurrentFragment() {
        return fragStack.peek();
    }

    @Override
    public void showFragPage(BaseFragment frag) {
        BaseFragment current = getCurrentFragment();
        // A null page, or the page already on top, is ignored, so one fragment is never pushed
        // twice in a row.
        if (frag == null || frag == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (CoreConfig.changePageAnim) {
            ft.setCustomAnimations(R.anim.rightin, R.anim.leftout);
        }
        // The page below is hidden rather than removed, so its view and state survive until
        // back2LastFrag shows it again.
        ft.hide(current).add(R.id.app_root_view, frag, frag.TAG).commitAllowingStateLoss();
        fragStack.push(frag);
    }

    @Override
    public boolean hasLastFrag() {
        return fragStack.size() > 1;
    }

    /** 关闭当前页，显示并刷新下面一页；bundle 不用 */
    @Override
    public void back2LastFrag(Bundle bundle) {
        // FragMain is never popped; with only the root left the call does nothing.
        if (fragStack.size() < 2) {
            return;
        }
        BaseFragment top = fragStack.pop();
        BaseFragment last = fragStack.peek();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (CoreConfig.changePageAnim) {
            ft.setCustomAnimations(R.anim.leftin, R.anim.rightout);
        }
        ft.remove(top).show(last).commitAllowingStateLoss();
        last.refreshView();
    }

    /** 将点击事件交给当前页处理 */
    @Override
    public void onClick(View v) {
        getCurrentFragment().onClick(v);
    }

    /** 当前页不处理返回键时（首页），3 秒内再按一次退出 */
    @Override
    public void onBackPressed() {
        BaseFragment current = getCurrentFragment();
        // A pushed page returns true from BaseFragment.onBack after popping itself; FragMain
        // returns false, which falls through to the exit logic.
        if (current.isAdded() && current.onBack()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Example: a first press at 10000 ms stores 10000 and shows the notice; a second press at
        // 12500 comes 2500 ms later, under 3000, so the app exits; at 13500 it would start a new
        // wait instead.
        if (lastBackTime > 0 && now - lastBackTime < 3000) {
            CoreAppManager.AppExit(this);
        } else {
            lastBackTime = now;
            LsToast.show(this, R.string.notice_exit_app);
        }
    }
}
