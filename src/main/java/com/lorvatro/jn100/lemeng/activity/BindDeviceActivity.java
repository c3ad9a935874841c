/*
 * Hosts the device-binding flow. On creation it puts a Frag_ScanBind into the fl_bind_content
 * container and remembers it as currentFragment, which every later step consults. Clicks and back
 * presses go to currentFragment first. The Bluetooth callbacks inherited from
 * BaseBleFragmentActivity are logged and, when the current page is a Frag_ScanBind, passed on to
 * it so the scan page can react to found devices, scan end and connection results. A back press
 * the fragment does not consume needs a second press within three seconds to exit the app.
 */
package com.lorvatro.jn100.lemeng.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.app.LsAppManager;
import com.lorvatro.jn100.lemeng.fragment.BaseBleFragmentActivity;
import com.lorvatro.jn100.lemeng.fragment.user.Frag_ScanBind;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;

public class BindDeviceActivity extends BaseBleFragmentActivity implements
		View.OnClickListener {
	private FragmentManager fragmentManager;
	/**
	 * Page most recently added or shown. It receives forwarded clicks, back presses and BLE
	 * callbacks, and is only updated in addFrag and showFragPage.
	 */
	private BaseFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binddevice);
		// Must be set before init(), because addFrag begins its transaction on it.
		fragmentManager = getSupportFragmentManager();
		init();
	}

	private void init() {
		addFrag(Frag_ScanBind.NewInstance(), "scanbind");
		// Clears the first-login flag once the scan page has been queued.
		PreferenceUtil.putBoolean("login_first_time", false);
	}

	/**
	 * Adds the page without a back stack entry, so it becomes the root page that a back press
	 * cannot pop.
	 */
	public void addFrag(BaseFragment frag, String tag) {
		if (null != frag) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.fl_bind_content, frag, tag);
			ft.commit();
			currentFragment = frag;
		}
	}

	@Override
	public void showFragPage(BaseFragment frag) {
		if (null != frag) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// replace plus addToBackStack lets the system back stack restore the previous page on
			// a pop.
			ft.replace(R.id.fl_bind_content, frag).addToBackStack(null);
			ft.commit();
			currentFragment = frag;
		}

	}

	@Override
	public void onBackPressed() {
		// The fragment gets the first say through onBack(). Only when it is absent, not attached,
		// or returns false does the double-press exit logic run.
		if (currentFragment == null || !currentFragment.isAdded()
				|| !currentFragment.onBack()) {
			onBack();
		}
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
		back2MainFrag(bundle);
	}

	public void back2MainFrag(Bundle info) {

	}

	/****************************************************************************
	 * BACK
	 ****************************************************************************/
	private boolean isBack2Finish = false;

	/**
	 * The first press arms isBack2Finish and shows a toast, and a second press while armed exits.
	 * A background thread clears the flag after 3000 ms: presses at 0 s and 2 s exit, while
	 * presses at 0 s and 4 s only show the toast twice.
	 */
	public void onBack() {
		if (isBack2Finish) {
			exitApplication();
		} else {
			isBack2Finish = true;
			Thread thr = new Thread() {
				public void run() {
					try {
						Thread.sleep(3000);
						isBack2Finish = false;
					} catch (Exception e) {
					}
				};
			};
			thr.start();
			LsToast.show(getApplicationContext(), R.string.notice_exit_app);
		}
	}

	private void exitApplication() {
		LsAppManager.AppExit(getApplicationContext());
	}

	/**********************************************************************
	 * BLUETHOOTH
	 ***********************************************************************/
	@Override
	public void alarmSuccess(int state) {
		super.alarmSuccess(state);
		LogUtils.v("BindDeviceActivity", "alarmSuccess");
	}

	@Override
	public void bleConnectSuccess() {
		super.bleConnectSuccess();
		LogUtils.v("BindDeviceActivity", "bleConnectSuccess");
	}

	@Override
	public void connectAbort() {
		LogUtils.v("BindDeviceActivity", "connectAbort");
	}

	@Override
	public void connectFail() {
		LogUtils.v("BindDeviceActivity", "connectFail");
		// Connection results only matter to the scan page, so other pages ignore them.
		if (currentFragment instanceof Frag_ScanBind) {
			((Frag_ScanBind) currentFragment).connectFail();
		}
	}

	@Override
	public void connectFinish() {
		LogUtils.v("BindDeviceActivity", "connectFinish");
	}

	@Override
	public void connectSuccess() {
		LogUtils.v("BindDeviceActivity", "connectSuccess");
		if (currentFragment instanceof Frag_ScanBind) {
			((Frag_ScanBind) currentFragment).connectSuccess();
		}
	}

	@Override
	public void foundOneDevice(BluetoothDevice bluetoothdevice) {
		// Logs the device name and MAC address before handing the device to the scan page.
		LogUtils.v("BindDeviceActivity", "foundOneDevice  "
				+ bluetoothdevice.getName() + "-" + bluetoothdevice.getAddress());
		if (currentFragment instanceof Frag_ScanBind) {
			((Frag_ScanBind) currentFragment).findDevice(bluetoothdevice);
		}
	}

	@Override
	public void noBluetoothAdapter() {
		LogUtils.v("BindDeviceActivity", "noBluetoothAdapter");
	}

	@Override
	public void noSupportBle() {
		LogUtils.v("BindDeviceActivity", "noSupportBle");
	}

	@Override
	public void scanFindDevice() {
		LogUtils.v("BindDeviceActivity", "scanFindDevice");
	}

	@Override
	public void scanNotFindDevice() {
		super.scanNotFindDevice();
		// Runs the base handling first, then tells the scan page that nothing was found.
		if (currentFragment instanceof Frag_ScanBind) {
			((Frag_ScanBind) currentFragment).scanNotFindDevice();
		}
	}

	@Override
	public void scanFinish() {
		LogUtils.v("BindDeviceActivity", "scanFinish");
		if (currentFragment instanceof Frag_ScanBind) {
			((Frag_ScanBind) currentFragment).scanFinish();
		}
	}

}
