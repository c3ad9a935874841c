/*
 * Serves as the base activity for screens that talk to the BLE service. onCreate creates a
 * receiver with this activity as its callback, starts and binds LSBleService and registers the
 * receiver; onDestroy unbinds and unregisters. The receiver's callbacks keep isConnected current,
 * and sendBleOrder and sendConnectOrder send commands through the same receiver. sendAlarmlight
 * starts a thread per position that repeats its broadcast every 300 ms until alarmSuccess reports
 * that position or the activity is destroyed; the threads share four volatile flags.
 */
package com.lorvatro.jn100.lemeng.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.lorvatro.blecon.broadcast.LSBleActivityReceiver;
import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.blecon.broadcast.callback.LSBleActivityCallBack;
import com.lorvatro.blecon.broadcast.filter.LSIntentFilter;
import com.lorvatro.jn100.lemeng.app.LsAppManager;
import com.lorvatro.jn100.lemeng.dialog.LsBluetoothDialog;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.utils.LsBluetoothMsgType;
import com.lorvatro.tang.blecon.service.LSBleService;
import com.ixrelix.core.activity.BaseFragmentActivity;
import com.ixrelix.core.dialog.LsProgressDialog;
import com.ixrelix.core.fragment.BaseFragment;

// Set the Lemeng Fragment and Activity Basic
@SuppressLint("NewApi")
public class BaseBleFragmentActivity extends BaseFragmentActivity implements LSBleActivityCallBack {

	/**
	 * Uses the runtime class, so each subclass is named by its own simple name.
	 */
	public final String TAG = getClass().getSimpleName();

	/** 蓝牙弹出框 **/
	public LsBluetoothDialog bluetoothDialog;

	public LsProgressDialog progressDialog;

	LSBleActivityReceiver receiver;

	/**
	 * Set true by connectSuccess, bleConnectSuccess and weightData. Set false by connectFail,
	 * connectFinish, connectAbort and on bind or unbind. The service connection callbacks leave it
	 * alone.
	 */
	public boolean isConnected = false; // 蓝牙是否已连接

	public boolean mActivityIsShow = false; // Activity是否显示了

	/**
	 * True between onResume and onPause.
	 */
	public boolean mShow = false; // 是否处于Activity最上层

	@Override
	public void showProgressDialog() {
		// Created once, made not cancelable, and reused on every later call.
		if (progressDialog == null) {
			progressDialog = new LsProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	@Override
	public void closeProgressDialog() {
		if ((null != progressDialog) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 显示蓝牙弹出框
	 * 
	 * @param msgType
	 */
	public void showBlueToothDialog(LsBluetoothMsgType msgType, LsJudgeDialog.JudgeListener listener) {
		// Only a dialog that is showing is cancelled and dropped; a hidden one is kept and shown
		// again with the new type and listener.
		closeBlueToothDialog();
		if (bluetoothDialog == null)
			bluetoothDialog = new LsBluetoothDialog(this, msgType, listener);
		bluetoothDialog.show(msgType, listener);
	}

	/**
	 * 关闭蓝牙弹出框
	 */
	public void closeBlueToothDialog() {
		if ((bluetoothDialog != null) && (bluetoothDialog.isShowing())) {
			bluetoothDialog.cancel();
			bluetoothDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LsAppManager.addActivity(BaseBleFragmentActivity.this);

		if (getActionBar() != null) {
			getActionBar().hide();
		}
		// The receiver is given this activity as its callback before it is registered. The service
		// is started as well as bound, so it keeps running after the unbind in onDestroy.
		receiver = new LSBleActivityReceiver(this);
		startLsBleService();
		registerReceiver(receiver, LSIntentFilter.getReturnDataFilter());

		bindLsBleService();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mShow = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mShow = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Alarm threads still waiting for their reply stop with the screen.
		isRun0 = isRun1 = isRun2 = isRun3 = false;
		unBindLsBleService();

		if (receiver != null)
			unregisterReceiver(receiver);
		LsAppManager.finishActivity(this);
	}

	// ****************************** 主界面控制切换碎片 ********************************
	@Override
	public void back2LastFrag(Bundle bundle) {

	}

	@Override
	public void showFragPage(BaseFragment frag) {

	}

	// ***************************** lsBleService ***********************************

	public void startLsBleService() {
		Intent intent = new Intent();
		intent.setClass(this, LSBleService.class);
		startService(intent);
	}

	public void stopLsBleService() {
		Intent intent = new Intent();
		intent.setClass(this, LSBleService.class);
		stopService(intent);
	}

	public void bindLsBleService() {
		Intent intent = new Intent();
		intent.setClass(this, LSBleService.class);
		bindService(intent, lsServiceConnection, Context.BIND_AUTO_CREATE);
		// The connection callbacks are empty, so binding by itself never marks the link as up.
		isConnected = false;
	}

	public void unBindLsBleService() {
		unbindService(lsServiceConnection);
		isConnected = false;
	}

	ServiceConnection lsServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}
	};

	// *****************核准线程是否继续启动*****************************
	volatile boolean isRun0 = true;
	volatile boolean isRun1 = true;
	volatile boolean isRun2 = true;
	volatile boolean isRun3 = true;

	/**
	 * Indexes outside 0..3 return true.
	 */
	private boolean isRun(int index) {
		boolean b = true;
		switch (index) {
		case 0:
			b = isRun0;
			break;
		case 1:
			b = isRun1;
			break;
		case 2:
			b = isRun2;
			break;
		case 3:
			b = isRun3;
			break;

		}
		return b;
	}

	/**
	 * Sets the flag that keeps the alarm thread of the position running; indexes outside 0..3 are
	 * ignored.
	 */
	private void setRun(int index, boolean run) {
		switch (index) {
		case 0:
			isRun0 = run;
			break;
		case 1:
			isRun1 = run;
			break;
		case 2:
			isRun2 = run;
			break;
		case 3:
			isRun3 = run;
			break;

		}
	}

	/**
	 * The index, 0 to 3, selects the flag, and the broadcast carries index + 1. For example, index
	 * 2 sends position 3 until alarmSuccess(3) clears isRun2.
	 */
	public void sendAlarmlight(final Context context, final int index, final boolean isShake) {
		// A position whose alarm succeeded before starts sending again.
		setRun(index, true);
		new Thread() {
			@Override
			public void run() {
				isRun(index);// 开启线程后，循环比较标记位
				while (isRun(index)) {
					try {
						receiver.sendLSBroadcast(context, (index + 1), isShake);
						// Repeats every 300 ms. An interrupt is only logged, and the loop keeps
						// going while the flag holds.
						sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	public void sendBleOrder(LSBleAction action) {
		if (receiver != null) {
			// Nothing is sent until onCreate has created the receiver.
			receiver.sendLSBroadcast(BaseBleFragmentActivity.this, action);
		}
	}

	public void sendConnectOrder(String mac) {
		if (receiver != null) {
			receiver.sendLSBroadcast(BaseBleFragmentActivity.this, LSBleAction.STARTCONNECT, mac);
		}
	}

	@Override
	public void alarmSuccess(int position) {
		// Positions arrive 1-based, so subtracting 1 gives the flag index; positions outside 1 to
		// 4 change no flag.
		switch (position - 1) {
		case 0:
			isRun0 = false;
			break;
		case 1:
			isRun1 = false;
			break;
		case 2:
			isRun2 = false;
			break;
		case 3:
			isRun3 = false;
			break;

		}
		System.out.println("-----------------------------------------------------");
		System.out.println("at " + getClass().getName() + "index = " + position + " 过量提醒成功");
		System.out.println("-----------------------------------------------------");
	}

	// 重写此方法的子类 请super这里

	@Override
	public void connectFail() {
		isConnected = false;
	}

	@Override
	public void scanFindDevice() {

	}

	@Override
	public void scanNotFindDevice() {

	}

	// ********************** 控制搜索蓝牙装置的效果 *************************

	@Override
	public void foundOneDevice(BluetoothDevice device) {
	}

	@Override
	public void scanFinish() {
		System.out.println("at " + getClass().getName() + " scanFinish");
	}

	@Override
	public void connectSuccess() {
		isConnected = true;
	}

	@Override
	public void connectFinish() {
		isConnected = false;
	}

	// *****************连接成功后返回 **********************
	@Override
	public void bleConnectSuccess() {
		isConnected = true;

	}

	@Override
	public void weightData(int[] weightData) {
		isConnected = true;

	}

	@Override
	public void connectAbort() {
		isConnected = false;

	}

	@Override
	public void noSupportBle() {

	}

	@Override
	public void zeroFinish() {

	}

	@Override
	public void standardFinish() {

	}

	@Override
	public void recoveryFinish() {

	}

	@Override
	public void changeNameFail() {

	}

	@Override
	public void changeNameFinish() {

	}

	@Override
	public void noBluetoothAdapter() {

	}

	public boolean isConnected() {
		return isConnected;
	}

}
