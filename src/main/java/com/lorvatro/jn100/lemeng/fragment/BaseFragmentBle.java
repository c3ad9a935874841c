/*
 * Base for fragments that react to the box over Bluetooth. The host activity calls the callbacks
 * below on the current fragment. Each callback is an empty default, so a subclass overrides only
 * the events it needs. Dialog requests are passed up to the host.
 */
package com.lorvatro.jn100.lemeng.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.utils.LsBluetoothMsgType;
import com.ixrelix.core.fragment.BaseFragment;

/**
 * 使用蓝牙饭盒的页面：宿主Activity把蓝牙回调交给当前页面，蓝牙弹出框由宿主显示
 */
public abstract class BaseFragmentBle extends BaseFragment {

	/**
	 * 显示蓝牙弹出框
	 */
	public void showBlueToothDialog(LsBluetoothMsgType msgType, LsJudgeDialog.JudgeListener listener) {
		Activity host = getActivity();
		// Only MainActivity and BaseBleFragmentActivity hosts are asked to show the dialog. Any
		// other host, or a detached fragment whose getActivity returns null, fails both instanceof
		// tests, and nothing happens.
		if (host instanceof MainActivity) {
			((MainActivity) host).showBlueToothDialog(msgType, listener);
		} else if (host instanceof BaseBleFragmentActivity) {
			((BaseBleFragmentActivity) host).showBlueToothDialog(msgType, listener);
		}
	}

	/**
	 * 关闭蓝牙弹出框
	 */
	public void closeBlueToothDialog() {
		Activity host = getActivity();
		// Uses the same dispatch as showBlueToothDialog, so for any other host the close is
		// skipped.
		if (host instanceof MainActivity) {
			((MainActivity) host).closeBlueToothDialog();
		} else if (host instanceof BaseBleFragmentActivity) {
			((BaseBleFragmentActivity) host).closeBlueToothDialog();
		}
	}

	// ***************************** 蓝牙回调 ***********************************

	public void scanFindDevice() {
	}

	public void foundOneDevice(BluetoothDevice device) {
	}

	public void scanNotFindDevice() {
	}

	public void scanFinish() {
	}

	public void connectSuccess() {
	}

	public void connectFail() {
	}

	public void connectAbort() {
	}

	public void connectFinish() {
	}

	public void alarmSuccess(int setCount) {
	}

	public void recoveryFinish() {
	}

	public void zeroFinish() {
	}

	public void standardFinish() {
	}

	public void changeNameFinish() {
	}

	public void changeNameFail() {
	}

	public void noBluetoothAdapter() {
	}

	public void noSupportBle() {
	}

	public void weightData(int[] data) {
	}
}
