/*
 * Hosts the chat settings pages in fl_chatsetting_content, starting with Frag_ChatSetting, and
 * tracks the visible one in currentFragment. Later pages are added on top with a back stack entry.
 * Back presses go to currentFragment first and otherwise pop one page or finish the activity.
 */
package com.lorvatro.jn100.lemeng.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.app.LsAppManager;
import com.lorvatro.jn100.lemeng.fragment.chat.Frag_ChatSetting;
import com.ixrelix.core.activity.BaseFragmentActivity;
import com.ixrelix.core.fragment.BaseFragment;

public class ChatSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private FragmentManager fragmentManager;
    private BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatsetting);
        fragmentManager = getSupportFragmentManager();
        init();
    }

    private void init() {
        addFrag(Frag_ChatSetting.NewInstance(), "chatsetting");
    }

    public void addFrag(BaseFragment frag, String tag) {
        if (null != frag) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fl_chatsetting_content, frag, tag);
            ft.commit();
            currentFragment = frag;
        }
    }

    @Override
    public void showFragPage(BaseFragment frag) {
        if (null != frag) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Uses add rather than replace, so earlier pages stay in the container underneath the
            // new one.
            ft.add(R.id.fl_chatsetting_content, frag).addToBackStack(null);// 若添加到stack，则点击返回按钮，可回退至上次stack中的frag。若没添加，则直接退出activity
            ft.commit();
            currentFragment = frag;
        }

    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume the press. Otherwise the activity finishes
        // rather than asking for a second press.
        if (currentFragment == null || !currentFragment.isAdded() || !currentFragment.onBack()) {
            onBack();
        }
    }

    private void onBack() {
        finish();
    }

    private void exitApplication() {
        LsAppManager.AppExit(getApplicationContext());
    }

    /**
     * 将点击事件交给当前fragment处理
     */
    @Override
    public void onClick(View v) {
        if (currentFragment != null) {
            currentFragment.onClick(v);
        }
    }

    @Override
    public void back2LastFrag(Bundle bundle) {
        // Pops one entry when there is one and takes the first fragment in the manager's list as
        // current. With an empty back stack the activity finishes.
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            fragmentManager.popBackStack();
            currentFragment = (BaseFragment) fragmentManager.getFragments().get(0);
        } else {
            onBack();
        }
    }

    public void back2MainFrag(Bundle info) {

    }
}
