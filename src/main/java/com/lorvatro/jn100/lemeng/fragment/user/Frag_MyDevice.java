/*
 * Shows device settings and runs the calibration ("zero") flow for the bound BLE device. The two
 * toggles store per-user preferences. The reset entry checks BLE support and that Bluetooth is on,
 * sets isZero and asks MainActivity to connect. Results come back through the BaseFragmentBle
 * callbacks: connectSuccess starts a SendThread that repeats the ZERO order until zeroFinish or
 * onDestroy stops it, and zeroFinish also closes the connection.
 */
package com.lorvatro.jn100.lemeng.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.BindDeviceActivity;
import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.fragment.BaseFragmentBle;
import com.lorvatro.jn100.lemeng.utils.LsBluetoothMsgType;
import com.ixrelix.core.utils.LsBluetoothHelp;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;

import roboguice.inject.InjectView;

/**
 * 我的设备
 */
public class Frag_MyDevice extends BaseFragmentBle {

	@InjectView(R.id.frag_mydevice_auto_connect)
	private ToggleButton autoConnect;
	
	@InjectView(R.id.frag_mydevice_over_warn)
	private ToggleButton overWarn;
	
	/**
	 * Set in onCoreViewCreated; connectBox, zeroFinish and the send thread all go through it to
	 * reach the BLE connection.
	 */
	private MainActivity main;
	
	/** 是否是点的校准 **/
	boolean isZero = false;

	/**
	 * Stays 0 when no user is loaded, so preferences then go under keys such as "auto_connect0";
	 * for user 12 the key is "auto_connect12".
	 */
	private int userId = 0;
	
	SendThread sendThread;
	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_mydevice, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle("我的设备");
		setTitleLeftVisible(true, "返回");
		setTitleRightVisible(false, "");
		main = (MainActivity) getActivity();
		initView();
	}
	
	private void initView(){
		if(UserManager.user != null){
			userId = UserManager.user.getUserid();
		}
		// Both toggles default to on when no value has been stored for this user.
		autoConnect.setChecked(PreferenceUtil.getBoolean("auto_connect" + userId, true));
		overWarn.setChecked(PreferenceUtil.getBoolean("over_warn" + userId, true));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.frag_mydevice_auto_connect:
			// The click arrives after the ToggleButton has flipped its state, so isChecked is the
			// new value that gets saved.
			PreferenceUtil.putBoolean("auto_connect" + userId, autoConnect.isChecked());
			break;
		case R.id.frag_mydevice_over_warn:
			PreferenceUtil.putBoolean("over_warn" + userId, overWarn.isChecked());
			break;
		case R.id.frag_mydevice_reset:
			if(UserManager.deviceInfo != null){
				if (!LsBluetoothHelp.isSupportBluetooth(mContext)||!LsBluetoothHelp.isSupportBle(mContext)) {
					LsToast.show(mContext, "您的设备不支持蓝牙4.0");
					return;
				}
				// 检查蓝牙是否正常
				int state = LsBluetoothHelp.getBluetoothHelp().checkBluetoothOn(
						getActivity());
				// When Bluetooth is off, this only asks to turn it on and returns; calibration
				// does not start, and the user has to tap reset again.
				if (state != 1) {
					LsBluetoothHelp.getBluetoothHelp().requestBluetoothOpen(
							getActivity());
					return;
				}
				isZero = true;
				connectBox();
			}else{
				LsToast.show(mContext, "您还没有绑定设备");
			}
			break;
		case R.id.frag_mydevice_rebinding:
			Intent intent = new Intent();  
			intent.setClass(getActivity(), BindDeviceActivity.class); 
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void connectBox() {
		showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
		// If MainActivity already holds a connection, connectSuccess runs at once instead of
		// waiting for the callback.
		if (main.isConnected()) {
			connectSuccess();
		} else {
			//去连接
			main.sendConnectOrder(UserManager.deviceInfo.getMac());
		}
	}
	@Override
	public void connectSuccess() {
		System.out.println("at " + this.getClass().getName() + " Frag_MyDevice connect success");
		// Only a connection started from the reset entry triggers calibration. An earlier sender
		// is stopped first, so repeated connections do not leave it running beside the new one.
		if(isZero){
			if(sendThread != null){
				sendThread.stopRun();
			}
			sendThread = new SendThread();
			sendThread.start();
			closeBlueToothDialog();
			showBlueToothDialog(LsBluetoothMsgType.Zero, null);
			// Clearing the flag makes later connectSuccess calls do nothing until reset is tapped
			// again.
			isZero = false;
		}
	}
	@Override
	public void scanNotFindDevice() {
		super.scanNotFindDevice();
		closeBlueToothDialog();
		showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDevice, new LsJudgeDialog.JudgeListener() {

			@Override
			public void onclick(View v, boolean isConfirm) {
				if(isConfirm){
					connectBox();
				}else{
					closeBlueToothDialog();
				}
			}
		});
	}
	@Override
	public void connectFail() {
		super.connectFail();
		isZero = false;
		closeBlueToothDialog();
		showBlueToothDialog(LsBluetoothMsgType.ConnectFail, new LsJudgeDialog.JudgeListener() {
			@Override
			public void onclick(View v, boolean isConfirm) {
				if(isConfirm){
					connectBox();
				}
			}
		});
		System.out.println("at " + this.getClass().getName() + " Frag_MyDevice connect fail");
	}

	@Override
	public void connectAbort() {
		super.connectAbort();
		isZero = false;
		closeProgressDialog();
		showBlueToothDialog(LsBluetoothMsgType.ConnectFail, new LsJudgeDialog.JudgeListener() {
			@Override
			public void onclick(View v, boolean isConfirm) {
				if(isConfirm){
					connectBox();
				}
			}
		});
	}
	
	@Override
	public void zeroFinish() {
		super.zeroFinish();
		isZero = false;
		closeBlueToothDialog();
		if(sendThread != null){
			sendThread.stopRun();
		}
		// After calibration, the BLE connection is closed through MainActivity, and whichever
		// dialog button is pressed leaves the screen.
		main.sendBleOrder(LSBleAction.CLOSECONNECT);
		LsJudgeDialog dialog = new LsJudgeDialog(mContext, new LsJudgeDialog.JudgeListener() {
			
			@Override
			public void onclick(View v, boolean isConfirm) {
				onBack();
			}
		});
		dialog.setContentText("校准设备已经成功！");
		dialog.setTitle("校准设备");
		dialog.setBtnText("取消", "确定");
		dialog.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving the screen before calibration finishes stops its orders too.
		if(sendThread != null){
			sendThread.stopRun();
		}
	}

	/**
	 * 周期发送校准指令
	 */
	public class SendThread extends Thread {

		/**
		 * The field is volatile so that a stop set from the UI thread is seen by the loop. stopRun
		 * only clears the flag, and the loop notices it at its next check, roughly every 400 ms.
		 */
		volatile boolean isRun = true;
		
		public void stopRun(){
			isRun = false;
		}
		
		public void run() {
			while (isRun) {
				main.sendBleOrder(LSBleAction.ZERO);
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}
}
