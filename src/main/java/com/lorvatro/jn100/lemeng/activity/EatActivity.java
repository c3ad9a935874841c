/*
 * Runs a meal-recording screen that swaps five page fragments inside one container and relays
 * Bluetooth scale events to whichever page is showing. currentFragment is the shared state: page
 * switches set it, and clicks, back handling, getBleFrag and weightData all route through it. The
 * choose page is kept and only hidden or shown, while other pages are removed when left. After
 * each connection loss or failed scan, the first abandonCount weight groups are dropped. Later
 * groups are reordered and passed to the parent class and the current page. Connection errors that
 * no page can take fall back to a dialog offering reconnect or exit.
 */
package com.lorvatro.jn100.lemeng.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.gson.JsonObject;
import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.app.LsAppManager;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.fragment.BaseBleFragmentActivity;
import com.lorvatro.jn100.lemeng.fragment.BaseFragmentBle;
import com.lorvatro.jn100.lemeng.fragment.eat.Frag_EatAdd;
import com.lorvatro.jn100.lemeng.fragment.eat.Frag_EatAllot;
import com.lorvatro.jn100.lemeng.fragment.eat.Frag_EatChoose;
import com.lorvatro.jn100.lemeng.fragment.eat.Frag_EatFill;
import com.lorvatro.jn100.lemeng.fragment.eat.Frag_Eating;
import com.lorvatro.jn100.lemeng.utils.LsBluetoothMsgType;
import com.lorvatro.view.boxview.BoxDish;
import com.lorvatro.view.boxview.BoxGroupView;
import com.lorvatro.view.boxview.BoxItemView;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsViewUtil;

/**
 * 进餐界面
 */
public class EatActivity extends BaseBleFragmentActivity implements View.OnClickListener {

    // 是否丢弃数据
    public boolean isDiscard=true;

    // 丢弃前多少组数据
    public int abandonCount=8;

    // 当前丢弃组的计数
    public int nowCount=0;

    // 四格设置
    public BoxDish[] boxDishList;

    /**
     * Tags let the fragment manager find pages again; onCreate uses FRAG_CHOOSE_TAG to rebind the
     * choose page after the activity is recreated.
     */
    public static final String FRAG_CHOOSE_TAG = "choose_frag";
    public static final String FRAG_FILL_TAG = "fill_frag";
    public static final String FRAG_EATING_TAG = "eating_frag";
    public static final String FRAG_ALLOT_TAG = "allot_frag";
    public static final String FRAG_OTHER_TAG = "other_frag";

    /**
     * The single choose page instance; page switches hide it rather than remove it, so its state
     * survives other pages.
     */
    private Frag_EatChoose chooseFrag;
    /**
     * Page from the last committed switch; it is compared by reference to chooseFrag to decide
     * between hide and remove.
     */
    private BaseFragment currentFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the fragments itself, so only chooseFrag is
        // rebound by tag and currentFragment stays null until the next switch.
        if (savedInstanceState == null) {
            init();
        }else {
            Fragment frag_choose = fragmentManager.findFragmentByTag(FRAG_CHOOSE_TAG);
            if (frag_choose!= null) {
                chooseFrag = (Frag_EatChoose) frag_choose;
            }
        }
        // Meal type and snack flag come from the launching intent on both paths, defaulting to 0
        // and false when absent.
        curType = getIntent().getIntExtra("curType", 0);
        isTakeFood = getIntent().getBooleanExtra("isTakeFood", false);
    }

    private void init() {
        showChooseFrag();
    }

    /**
     * 添加Fragment
     * 
     * @param newfrag
     */
    public void addFrag(BaseFragment newfrag, String tag) {
        // Adds on top of the container without hiding or removing anything, so it suits only the
        // first page; currentFragment is set at once although commit runs later.
        if (newfrag != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.app_root_view, newfrag, tag);
            ft.commit();
            currentFragment = newfrag;
        }
    }

    /**
     * 显示指定页
     * 
     * @param frag
     */
    @Override
    public void showFragPage(BaseFragment frag) {
        // Asking for the page already current, or for null, does nothing; otherwise the old page
        // is hidden if it is the choose page and removed in every other case.
        if (frag != null && frag != currentFragment) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (currentFragment == chooseFrag && chooseFrag != null) {
                // 隐藏当前的chooseFrag
                ft.hide(chooseFrag);
            }else {
                if (currentFragment != null) {
                    // 移除当前的fragment
                    ft.remove(currentFragment);
                }
            }
            // The choose page was only hidden, so it is shown again; any other page is added fresh
            // under the shared FRAG_OTHER_TAG.
            if (frag == chooseFrag) {
                ft.show(chooseFrag);
            }else if (frag != null) {
                ft.add(R.id.app_root_view, frag, FRAG_OTHER_TAG);
            }
            ft.commit();
            currentFragment = frag;
        }
    }

    /**
     * 显示选择页
     */
    public void showChooseFrag() {
        // The first call creates and adds the choose page; later calls go through showFragPage so
        // the current page is removed and choose is unhidden.
        if (chooseFrag == null) {
            chooseFrag = new Frag_EatChoose();
            addFrag(chooseFrag, FRAG_CHOOSE_TAG);
        }else {
            showFragPage(chooseFrag);
        }
    }

    /**
     * 显示系统分配页
     */
    public void showAllotFrag() {
        // A new allot page is built on each call, so nothing it held on an earlier visit carries
        // over.
        Frag_EatAllot allotFrag = new Frag_EatAllot();
        showFragPage(allotFrag);
    }

    /**
     * 显示进食页
     */
    public void showFillFrag() {
        // Like the allot page, the fill page is a fresh instance each time it is shown.
        Frag_EatFill fillFrag = new Frag_EatFill();
        showFragPage(fillFrag);
    }

    /**
     * 显示进食页
     */
    public void showEatingFrag() {
        // The eating page is cached in eatingFrag, so the same instance is removed and re-added
        // across visits.
        if (eatingFrag == null) {
            eatingFrag = new Frag_Eating();
        }
        showFragPage(eatingFrag);
    }

    /**
     * 显示进食中加餐页
     */
    public void showEatAddFrag() {
        // The add page is also rebuilt each time.
        Frag_EatAdd eatAddFrag = new Frag_EatAdd();
        showFragPage(eatAddFrag);
    }

    @Override
    public void onClick(View v) {
        // Views that use this activity as their listener have clicks forwarded to the current
        // page.
        if (currentFragment != null) {
            currentFragment.onClick(v);
        }
    }

    @Override
    public void back2LastFrag(Bundle bundle) {
        // Going back from any page always lands on the choose page, not on the page shown before.
        back2MainFrag(bundle);
    }

    /** 除选择页外，返回都回到选择页 */
    @Override
    public boolean hasLastFrag() {
        return currentFragment != chooseFrag;
    }

    public void back2MainFrag(Bundle info) {
        // Back from the choose page exits; from any other page it returns to choose, creating it
        // if chooseFrag is null, for example after recreation with no tagged page.
        if (currentFragment != chooseFrag) {
            if (chooseFrag == null) {
                chooseFrag = new Frag_EatChoose();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (currentFragment != null) {
                    // 移除当前的fragment
                    ft.remove(currentFragment);
                }
                ft.add(R.id.app_root_view, chooseFrag, FRAG_CHOOSE_TAG);
                ft.commit();
                currentFragment = chooseFrag;
            }else {
                // The old page is removed with a close transition, the bundle is handed to the
                // choose page before it is shown, and refreshView runs after the commit is queued.
                BaseFragment lastFrag = currentFragment;
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                if (lastFrag != null) {
                    // 移除当前的fragment
                    ft.remove(lastFrag);
                }
                if (chooseFrag != null) {
                    chooseFrag.setBundleData(info);
                    ft.show(chooseFrag);
                }
                ft.commit();
                currentFragment = chooseFrag;
                chooseFrag.refreshView();
            }
        }else {
            onBack();
        }

    }

    /**
     * 退出
     */
    private void onBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The current page handles back first; if it is added and its onBack returns true the
        // press is consumed, otherwise the activity finishes.
        if (currentFragment != null && currentFragment.isAdded() && currentFragment.onBack()) {
        }else {
            onBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are logged, with their request code; nothing else is done with
        // them.
        if (resultCode == RESULT_OK) {
            LogUtils.i("requestCode = " + requestCode);
        }
    }

    public JsonObject joAllElement;
    public boolean isTakeFood = false; // 是否是零食，默认否
    private boolean isBack2Finish = false;
    /**
     * Overwritten in onCreate from the intent's "curType" extra.
     */
    public int curType = 0; // 当前餐别

    /**
     * 设置boxView的高需要重新更改
     * 
     */
    @SuppressWarnings("deprecation")
    public void setBoxViewHW(BoxGroupView boxGroupView) {
        // Width is the screen width minus 26dp: the top two boxes get half each, and the bottom
        // two get 2/5 and 3/5; all take 0.75 of the first box's width as height. If the screen is
        // 1080 and dip2px returns 78, width is 1002, giving 501 by 375 on top and 400 and 600
        // below.
        int width = LsViewUtil.ScreenWidth;
        BoxItemView[] boxItemView = boxGroupView.getBoxItems();
        width -= LsViewUtil.dip2px(this, 26);
        boxItemView[0].getLayoutParams().width = width / 2;
        boxItemView[0].getLayoutParams().height = (int) (boxItemView[0].getLayoutParams().width * 0.75);

        boxItemView[1].getLayoutParams().width = width / 2;
        boxItemView[1].getLayoutParams().height = boxItemView[0].getLayoutParams().height;

        boxItemView[2].getLayoutParams().width = width / 5 * 2;
        boxItemView[2].getLayoutParams().height = boxItemView[0].getLayoutParams().height;

        boxItemView[3].getLayoutParams().width = width / 5 * 3;
        boxItemView[3].getLayoutParams().height = boxItemView[0].getLayoutParams().height;

        // Every box's round score view is sized from the first box's width and height, not its
        // own; getBoxItems must return at least four items.
        boxItemView[0].setRoundScoreView(boxItemView[0].getLayoutParams().width, boxItemView[0].getLayoutParams().height);
        boxItemView[1].setRoundScoreView(boxItemView[0].getLayoutParams().width, boxItemView[0].getLayoutParams().height);
        boxItemView[2].setRoundScoreView(boxItemView[0].getLayoutParams().width, boxItemView[0].getLayoutParams().height);
        boxItemView[3].setRoundScoreView(boxItemView[0].getLayoutParams().width, boxItemView[0].getLayoutParams().height);
    }

    /**
     * Returns the current page as a BLE-capable fragment when it is one of the five page types,
     * otherwise null; callers use null to fall back to a dialog.
     */
    public BaseFragmentBle getBleFrag() {
        BaseFragmentBle bleFrag = null;
        if (currentFragment instanceof Frag_EatChoose) {
            bleFrag = (Frag_EatChoose) currentFragment;
        }else if (currentFragment instanceof Frag_EatFill) {
            bleFrag = (Frag_EatFill) currentFragment;
        }else if (currentFragment instanceof Frag_Eating) {
            bleFrag = (Frag_Eating) currentFragment;
        }else if (currentFragment instanceof Frag_EatAdd) {
            bleFrag = (Frag_EatAdd) currentFragment;
        }else if (currentFragment instanceof Frag_EatAllot) {
            bleFrag = (Frag_EatAllot) currentFragment;
        }

        return bleFrag;
    }

    @Override
    protected void onDestroy() {
        // When the screen goes away, the scale connection is closed so no more events arrive.
        super.onDestroy();
        // 关闭通信
        sendBleOrder(LSBleAction.CLOSECONNECT);
    }

    /**
     * Cached eating page, created on the first showEatingFrag call.
     */
    public Frag_Eating eatingFrag;
    /**
     * Three score strings, each null until set.
     */
    public String[] mealScores = new String[3];

    @Override
    public void alarmSuccess(int alarmType) {
        // Each callback acts only while LsAppManager.getActivity returns a registered EatActivity,
        // so events arriving when none is registered do nothing.
        if (LsAppManager.getActivity(EatActivity.class) != null) {
            super.alarmSuccess(alarmType);
            LogUtils.v("EatActivity", "alarmSuccess");

        }
    }

    @Override
    public void bleConnectSuccess() {
        // The connected flag is updated before the registration check, so it stays current even
        // when the event is otherwise ignored.
        isConnected = true;
        if (LsAppManager.getActivity(EatActivity.class) != null) {
            super.bleConnectSuccess();
            LogUtils.v("EatActivity", "bleConnectSuccess");
        }
    }

    @Override
    public void connectAbort() {
        // Resetting nowCount makes the first abandonCount weight groups be dropped again after the
        // next connection.
        isConnected = false;
        nowCount=0;
        if (LsAppManager.getActivity(EatActivity.class) != null) {
            LogUtils.v("EatActivity", "connectAbort");
            if (getBleFrag() != null) {
                getBleFrag().connectAbort();
            }else {
                showBlueToothDialog(LsBluetoothMsgType.ConnectFail, new LsJudgeDialog.JudgeListener() {
                    @Override
                    public void onclick(View v, boolean isConfirm) {
                        if (isConfirm) {
                            // 显示扫描对话框并重新连接
                            showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                            // Confirming shows the scan dialog and reconnects to the stored device
                            // MAC; cancelling closes the dialog and finishes the screen.
                            sendConnectOrder(UserManager.deviceInfo.getMac());
                        }else {
                            // 不连接退出
                            closeBlueToothDialog();
                            finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void connectFail() {
        // Handled the same way as connectAbort: the flag and discard counter are reset, and the
        // page or the reconnect dialog takes over.
        isConnected = false;
        nowCount=0;
        if (LsAppManager.getActivity(EatActivity.class) != null) {
            LogUtils.v("EatActivity", "connectFail");
            if (getBleFrag() != null) {
                getBleFrag().connectFail();
            }else {
                showBlueToothDialog(LsBluetoothMsgType.ConnectFail, new LsJudgeDialog.JudgeListener() {
                    @Override
                    public void onclick(View v, boolean isConfirm) {
                        if (isConfirm) {
                            // 显示扫描对话框并重新连接
                            showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                            sendConnectOrder(UserManager.deviceInfo.getMac());
                        }else {
                            // 不连接退出
                            closeBlueToothDialog();
                            finish();
                        }
                    }
                });
            }

        }
    }

    @Override
    public void connectFinish() {
        if (LsAppManager.getActivity(EatActivity.class) != null) {
            LogUtils.v("EatActivity", "connectFinish");
        }
    }

    @Override
    public void connectSuccess() {
        // A successful connection is only forwarded to the page, with no dialog fallback; nowCount
        // is not reset here.
        if (LsAppManager.getActivity(EatActivity.class) != null) {
            LogUtils.v("EatActivity", "connectSuccess");
            if (getBleFrag() != null) {
                getBleFrag().connectSuccess();
            }
        }
    }

    @Override
    public void foundOneDevice(BluetoothDevice device) {
        if (LsAppManager.getActivity(EatActivity.class) != null) {
            LogUtils.v("EatActivity", "foundOneDevice  " + device.getName() + "-" + device.getAddress());
        }
    }

    @Override
    public void noBluetoothAdapter() {
        if (LsAppManager.getActivity(EatActivity.class) != null) {
            LogUtils.v("EatActivity", "noBluetoothAdapter");
        }
    }

    @Override
    public void noSupportBle() {
        if (LsAppManager.getActivity(EatActivity.class) != null) {
            LogUtils.v("EatActivity", "noSupportBle");
        }
    }

    @Override
    public void scanFindDevice() {
        if (LsAppManager.getActivity(EatActivity.class) != null) {
            LogUtils.v("EatActivity", "scanFindDevice");
            if (getBleFrag() != null) {
                getBleFrag().scanFindDevice();
            }
        }
    }

    @Override
    public void scanNotFindDevice() {
        // Clears the flag and discard counter, lets the parent handle the event first, then the
        // page or a scan-failed dialog with the same confirm and cancel paths.
        isConnected = false;
        nowCount=0;
        if (LsAppManager.getActivity(EatActivity.class) != null) {
            super.scanNotFindDevice();
            if (getBleFrag() != null) {
                getBleFrag().scanNotFindDevice();
            }else {
                showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDevice, new LsJudgeDialog.JudgeListener() {
                    @Override
                    public void onclick(View v, boolean isConfirm) {
                        if (isConfirm) {
                            // 显示扫描对话框并重新连接
                            showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                            sendConnectOrder(UserManager.deviceInfo.getMac());
                        }else {
                            // 不扫描退出
                            closeBlueToothDialog();
                            finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void scanFinish() {
        if (LsAppManager.getActivity(EatActivity.class) != null) {
            LogUtils.v("EatActivity", "scanFinish");
        }
    }

    @Override
    public void weightData(int[] data) {
        // 在丢弃数据范围内
        if (isDiscard&&nowCount<abandonCount) {
            LogUtils.i("------------------------抛弃第[" + nowCount + "]组数据------------------------");
            LogUtils.i("box1:" + data[0] + "  box2:" + data[1] + "  box3:" + data[2] + "  box4:" + data[3]);
            LogUtils.i("------------------------抛弃第[" + nowCount + "]组数据------------------------");
            nowCount++;
        }else {
            // 重量数据
            int[] boxWeights = new int[] { data[2], data[3], data[1], data[0] };
            // boxWeights reorders the raw boxes so that raw slots 2, 3, 1, 0 become slots 0, 1, 2,
            // 3. Raw {10, 20, 30, 40} is passed on as {30, 40, 20, 10}. Both the discard log and
            // this mapping read data[0..3], so data must hold at least four values.
            if (LsAppManager.getActivity(EatActivity.class) != null) {
                LogUtils.v("EatActivity", "weightData");
                super.weightData(boxWeights);
                // Only the fill, eating and add pages get the weights; on the choose or allot
                // page, only the parent class receives them.
                if (currentFragment instanceof Frag_EatFill) {
                    ((Frag_EatFill) currentFragment).weightData(boxWeights);
                }else if (currentFragment instanceof Frag_Eating) {
                    ((Frag_Eating) currentFragment).weightData(boxWeights);
                }else if (currentFragment instanceof Frag_EatAdd) {
                    ((Frag_EatAdd) currentFragment).weightData(boxWeights);
                }
            }
        }
    }
}
