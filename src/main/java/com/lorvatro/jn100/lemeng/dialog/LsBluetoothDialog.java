/*
 * Shows a non-cancelable Bluetooth prompt whose message and button labels come from an
 * LsBluetoothMsgType, and closes itself after RUNTIMEOUT seconds unless dismissed first. Only the
 * constructor taking a message type, or show(msgType, listener), fills in the text; the other
 * constructors leave msgType null, so initBlueToothView changes nothing. show posts a delayed
 * message 1 to mHandler, whose handler calls dismiss, and dismiss removes any such pending
 * message.
 */
package com.lorvatro.jn100.lemeng.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.utils.LsBluetoothMsgType;
import com.ixrelix.core.utils.LogUtils;

public class LsBluetoothDialog extends LsJudgeDialog {

	public LsBluetoothMsgType msgType;
	/**
	 * In seconds; show multiplies by 1000, so the delay is 30000 ms.
	 */
	public static final int RUNTIMEOUT = 30;
	boolean isUseRunTime = true;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Posted by show as the timeout.
				case 1:
					dismiss();
					break;
				case 2:
					LogUtils.i("对话框正常关闭");
					break;
				default:
					break;
			}
		}
	};

	public LsBluetoothDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}

	public LsBluetoothDialog(Context context, JudgeListener listener) {
		super(context, listener);
		initView();
	}

	public LsBluetoothDialog(Context context, LsBluetoothMsgType msgType, JudgeListener listener) {
		super(context, R.style.progressdialogStyle);
		this.listener = listener;
		this.msgType = msgType;
		initView();
	}

	public LsBluetoothDialog(Context context, boolean isTop) {
		super(context, isTop);
		this.isTop = isTop;
		initView();
	}

	protected LsBluetoothDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView();
	}

	public LsBluetoothDialog(Context context, String[] items) {
		super(context, items);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		initBlueToothView();
	}

	public void initBlueToothView() {
		if (msgType != null) {
			titleText.setText("蓝牙连接提示");
			noBtn.setText(msgType.getLeftBtnText());
			yesBtn.setText(msgType.getRightBtnText());
			contentText.setText(msgType.getMsg());
			// These three states hide both buttons, and with cancel disabled the dialog closes
			// only through code or the timeout.
			switch (msgType) {
				case ScanDevice:
				case Zero:
				case Connecting:
					noBtn.setVisibility(View.GONE);
					yesBtn.setVisibility(View.GONE);
					break;
				default:
					noBtn.setVisibility(View.VISIBLE);
					yesBtn.setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	public void show(LsBluetoothMsgType msgType, JudgeListener listener) {
		this.listener = listener;
		this.msgType = msgType;
		initBlueToothView();
		this.show();
	}

	@Override
	public void show() {
		// Each call posts another timeout, so showing twice without dismissing leaves two queued,
		// and the earlier one closes the dialog.
		if (isUseRunTime) {
			mHandler.sendEmptyMessageDelayed(1, RUNTIMEOUT * 1000);
		}
		super.show();
	}

	@Override
	public void dismiss() {
		// cancel() ends here too; a timeout still pending must not close a later showing
		mHandler.removeMessages(1);
		super.dismiss();
	}

}
