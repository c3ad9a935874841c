/*
 * Shows a full-width Bluetooth status dialog that cannot be cancelled with the back key;
 * changeDialogState rewrites its title, message, warning row and two buttons for each numeric
 * state and records that state. onCreate inflates the layout and applies the state given to the
 * constructor or to setBluetoothState, so changeDialogState can only run after the dialog has been
 * created. onClick reads the recorded state to decide whether to report a press to the registered
 * listener, switch to the connecting screen, or close. show() can queue a timeout message that
 * closes the dialog after RUNTIMEOUT seconds unless dismiss() removes it first.
 */
package com.lorvatro.jn100.lemeng.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.app.LsAppManager;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;

/**
 * 连接蓝牙时的状态对话框
 * 包含的状态：搜索/连接、未找到蓝牙设备、连接失败
 */
public class LsBluetoothStateDialog extends Dialog implements View.OnClickListener {

	/**
	 * The views below are looked up in onCreate and stay null until then; warningLayout holds the
	 * hint row, which is made visible only for STATE_CONNECT_NODEVICE.
	 */
	private LinearLayout warningLayout;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_warning;
	
	private LinearLayout buttonsLayout;
	/**
	 * Both buttons send their clicks to onClick; each state sets their labels and visibility, and
	 * both are hidden while connecting, zeroing or renaming.
	 */
	private Button btn_ok;
	private Button btn_cancel;
	
	
	/**
	 * 10：正在连接或搜索
	 */
	public static final int STATE_CONNECT_SCAN = 10;			// 搜索中 or 连接中
	/**
	 * 11：连接设备中
	 */
	public static final int STATE_CONNECT_DIVECE = 11;			// 连接中
	/**
	 * 12：搜索后，未找到设备 
	 */
	public static final int STATE_CONNECT_NODEVICE = 12;		// 连接时，未发现设备
	/**
	 * 13：连接失败
	 */
	public static final int STATE_CONNECT_FAIL = 13;			// 处理连接失败的情况
	/**
	 * 20：连接断开
	 */
	public static final int STATE_ABORT = 20;					// 连接断开
	/**
	 * 21：用餐时，连接断开
	 */
	public static final int STATE_DATABREAK = 21;				// 用餐时连接断开
	/**
	 * 22：连接断开，用餐已经结束
	 */
	public static final int STATE_DATABREAK_EATING = 22;		// 数据中断，用餐已经结束
	/**
	 * 23：用餐过程中退出的提示
	 */
	public static final int STATE_EATING_PASSBACK = 23;			// 用餐过程中退出
	/**
	 * 30：置零校准中
	 */
	public static final int STATE_ZEROING = 30;					// 置零校准中
	/**
	 * 31：置零校准成功
	 */
	public static final int STATE_ZEROED = 31;					// 置零校准成功
	/**
	 * 40：修改设备名称中，屏蔽操作
	 */
	public static final int STATE_RENAMEING = 40;				// 修改设备名称中
	/**
	 * 50：用餐时搜索连接中
	 */
	public static final int STATE_CONNECT_SCAN_ATEATING = 50;	// 用餐时搜索连接中
	
	
	/** 蓝牙运行超时时间（秒） */
	public static final int RUNTIMEOUT = 10;
	
	/**
	 * Context from the constructor, used for toasts and to read string resources.
	 */
	private Context mContext;
	/** 当前状态 */
	private int state;
	/**
	 * Read each time show() runs: true queues the RUNTIMEOUT timeout message, false shows the
	 * dialog without one.
	 */
	public boolean isUseRunTime = true;
	
	boolean isTiming = false;
	
	
	/**
	 * A Handler built without a Looper argument binds to the constructing thread's Looper, so the
	 * dialog must be created on a thread that has one, normally the main thread. Message 1 is the
	 * timeout posted by show(); message 2 only writes a log line.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// This fires 10000 ms (RUNTIMEOUT*1000) after show(). In STATE_CONNECT_SCAN it first
			// shows a timeout toast, clears MainActivity's isConnected flag and cancels; in every
			// state it then shows a second toast and calls dismiss().
			case 1:
				if (state == LsBluetoothStateDialog.STATE_CONNECT_SCAN) {
					LsToast.show(getContext(), R.string.bluetooth_dialog_out_time);
					// The null check lets the timeout continue when no MainActivity instance is
					// returned.
					MainActivity main = (MainActivity) LsAppManager.getActivity(MainActivity.class);
					if (null != main) {
						main.isConnected = false;
					}
					cancel();
				}
				LsToast.show(mContext, "超时关闭，请重试");
				dismiss();
				break;
			case 2:
				LogUtils.i("对话框正常关闭");
				break;
			}
		};
	};
	
	/**
	 * Leaves state at 0, which matches no case in changeDialogState, so the layout's own texts
	 * show. Call setBluetoothState before the first show() to choose the first screen.
	 */
	public LsBluetoothStateDialog(Context context){
		super(context,R.style.progressdialogStyle);
		this.mContext = context;
		// Centers the window and stretches it to full width, with the height wrapping the content.
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * The state given here is applied by onCreate when the dialog is first shown.
	 */
	public LsBluetoothStateDialog(Context context,int state){
		super(context,R.style.progressdialogStyle);
		this.mContext = context;
		this.state = state;
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	
	/**
	 * Only records the state, and the views change only through changeDialogState. Called after
	 * creation, it changes how the buttons behave but not what is shown.
	 */
	public void setBluetoothState(int state) {
		this.state = state;
	}
	
	
	@Override
	public void show() {
		// Set isUseRunTime before calling show(). Each show() queues its own delayed message, so
		// showing the dialog twice within 10 s queues two; dismiss() removes any still pending.
		if (isUseRunTime) {
			// 超时后自动关闭
			mHandler.sendEmptyMessageDelayed(1, RUNTIMEOUT*1000);
			LsToast.show(mContext, "启动定时关闭！！！");
		}else{
			LsToast.show(mContext, "未启动定时关闭...");
		}
		
		super.show();
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}
	
	
	@Override
	public void dismiss() {
		// cancel() ends here too; a timeout still pending must not close a later showing
		mHandler.removeMessages(1);
		super.dismiss();
	}
	
	/**
	 * 根据连接状态，显示相关信息
	 */
	public void changeDialogState(int state){
		
		// Must run after onCreate, because the views are null before it. Each case sets the title,
		// message, warning row and both buttons, then records a state for onClick. An unknown
		// value changes nothing, not even the recorded state.
		switch (state) {
		case STATE_CONNECT_SCAN:
			// 连接中
			tv_title.setText(R.string.bluetooth_dialog_connecting);
			// UserManager.user is dereferenced here, so a user must be loaded first. Example: with
			// no device name the text is a space, the default name, a space and the please-wait
			// text; with name X it is two spaces, “X”, a space and the please-wait text.
			String connectingInfo = "";
			if (StringUtil.isEmpty(UserManager.user.getProname())) {
				// 未设置取名字，默认名字
				connectingInfo += " "+mContext.getResources().getString(R.string.bluetooth_dialog_device_default_name);
			}else{
				// 已设置名字，使用当前设置的名字
				connectingInfo += "  " + "“"+UserManager.user.getProname()+"”";
			}
			connectingInfo += " "+mContext.getResources().getString(R.string.bluetooth_dialog_connecting_please_wait);
			tv_content.setText(connectingInfo);
			
			warningLayout.setVisibility(View.GONE);
			btn_ok.setVisibility(View.GONE);
			btn_cancel.setText(R.string.bluetooth_dialog_cancel_connect);
			btn_cancel.setVisibility(View.GONE);
			
			setBluetoothState(STATE_CONNECT_SCAN);
			break;
		// Same screen as STATE_CONNECT_SCAN. The recorded state differs, so a press on OK reports
		// to the listener without switching screens.
		case STATE_CONNECT_SCAN_ATEATING:
			// 连接中
			tv_title.setText(R.string.bluetooth_dialog_connecting);
			connectingInfo = "";
			if (StringUtil.isEmpty(UserManager.user.getProname())) {
				// 未设置取名字，默认名字
				connectingInfo += " "+mContext.getResources().getString(R.string.bluetooth_dialog_device_default_name);
			}else{
				// 已设置名字，使用当前设置的名字
				connectingInfo += "  " + "“"+UserManager.user.getProname()+"”";
			}
			connectingInfo += " "+mContext.getResources().getString(R.string.bluetooth_dialog_connecting_please_wait);
			tv_content.setText(connectingInfo);
			
			warningLayout.setVisibility(View.GONE);
			btn_ok.setVisibility(View.GONE);
			btn_cancel.setText(R.string.bluetooth_dialog_cancel_connect);
			btn_cancel.setVisibility(View.GONE);
			
			setBluetoothState(STATE_CONNECT_SCAN_ATEATING);
			break;
		case STATE_CONNECT_DIVECE:
			// 连接中
			tv_title.setText(R.string.bluetooth_dialog_connecting);
			tv_content.setText(mContext.getResources().getString(R.string.bluetooth_dialog_connecting_please_wait));
			
			warningLayout.setVisibility(View.GONE);
			btn_ok.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_cancel.setText(R.string.bluetooth_dialog_cancel_connect);
			
			setBluetoothState(STATE_CONNECT_DIVECE);
			break;
		case STATE_CONNECT_NODEVICE:
			// 连接未找到设备
			tv_title.setText(R.string.bluetooth_dialog_not_found_device);
			// Shows the warning row with a hint about the device; OK offers to reconnect and
			// Cancel declines.
			tv_content.setText("  " + mContext.getResources().getString(R.string.bluetooth_dialog_connect_fail_notfound_device_isconnect));
			// 温馨提醒
			tv_warning.setText(R.string.bluetooth_dialog_check_device_isopen_or_near);
			
			warningLayout.setVisibility(View.VISIBLE);
			btn_ok.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_ok.setText(R.string.bluetooth_dialog_reconnect);
			btn_cancel.setText(R.string.bluetooth_dialog_notconnect);
			
			setBluetoothState(STATE_CONNECT_NODEVICE);
			break;
		case STATE_CONNECT_FAIL:
			// 连接失败
			tv_title.setText(R.string.bluetooth_dialog_connect_fail);
			tv_content.setText("  " + mContext.getResources().getString(R.string.bluetooth_dialog_connect_fail_isreconncet));
			
			warningLayout.setVisibility(View.GONE);
			btn_ok.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_ok.setText(R.string.bluetooth_dialog_reconnect);
			btn_cancel.setText(R.string.bluetooth_dialog_notconnect);
			
			setBluetoothState(STATE_CONNECT_FAIL);
			break;
		case STATE_ABORT:
			// 连接断开
			tv_title.setText(R.string.bluetooth_dialog_connect_fail);
			tv_content.setText("  " + mContext.getResources().getString(R.string.bluetooth_dialog_connect_fail_isreconncet));
			
			warningLayout.setVisibility(View.GONE);
			btn_ok.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_ok.setText(R.string.bluetooth_dialog_reconnect);
			btn_cancel.setText(R.string.bluetooth_dialog_notconnect);
			
			setBluetoothState(STATE_ABORT);
			break;
		// Shows the connection-lost screen with a finish-eating Cancel label, but records
		// STATE_ABORT. onClick therefore treats its buttons as STATE_ABORT: OK reports status
		// STATE_ABORT and returns to the connecting screen.
		case STATE_DATABREAK:
			// 连接断开
			tv_title.setText(R.string.bluetooth_dialog_abort);
			tv_content.setText("  " + mContext.getResources().getString(R.string.bluetooth_dialog_connect_fail_isreconncet));
			
			warningLayout.setVisibility(View.GONE);
			btn_ok.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_ok.setText(R.string.bluetooth_dialog_reconnect);
			btn_cancel.setText(R.string.eating_button_finisheat);
			
			setBluetoothState(STATE_ABORT);
			break;
		// Here OK is labelled finish-eating and Cancel reconnect. onClick reports OK with true and
		// leaves the dialog open, and reports Cancel with false and then closes.
		case STATE_DATABREAK_EATING:
			// 连接断开，用餐已结束
			tv_title.setText(R.string.bluetooth_dialog_abort);
			tv_content.setText(" " + mContext.getResources().getString(R.string.bluetooth_dialog_isover_eating));
			
			warningLayout.setVisibility(View.GONE);
			btn_ok.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_ok.setText(R.string.eating_button_finisheat);
			btn_cancel.setText(R.string.bluetooth_reconnect_confirm);
			
			setBluetoothState(STATE_DATABREAK_EATING);
			break;
		case STATE_EATING_PASSBACK:
			// 用餐过程中退出
			tv_title.setText(R.string.dialog_title_notice);
			tv_content.setText(" " + mContext.getResources().getString(R.string.bluetooth_dialog_eating_isquit));
			
			warningLayout.setVisibility(View.GONE);
			btn_ok.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_ok.setText(R.string.eating_button_finisheat);
			btn_cancel.setText(R.string.eat_restart_eat);
			
			setBluetoothState(STATE_EATING_PASSBACK);
			break;
		// Zeroing and renaming hide both buttons. With setCancelable(false), the dialog then
		// closes only when the caller changes state or dismisses it, or when a queued timeout
		// runs.
		case STATE_ZEROING:
			// 置零校准中
			tv_title.setText(R.string.bluetooth_dialog_calibrationing);
			tv_content.setText("  " + mContext.getResources().getString(R.string.bluetooth_dialog_calibrationing_please_wait));
			
			warningLayout.setVisibility(View.GONE);
			btn_ok.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			
			setBluetoothState(STATE_ZEROING);
			break;
		case STATE_ZEROED:
			// 校准成功
			tv_title.setText(R.string.dialog_title_notice);
			tv_content.setText(" " + mContext.getResources().getString(R.string.bluetooth_dialog_calibration_success));
			
			warningLayout.setVisibility(View.GONE);
			btn_ok.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_ok.setText(R.string.dialog_button_confirm);
			btn_cancel.setText(R.string.dialog_button_cancel);
			
			setBluetoothState(STATE_ZEROED);
			break;
		case STATE_RENAMEING:
			// 修改设备名称
			tv_title.setText(R.string.bluetooth_dialog_changenameing);
			tv_content.setText("  " + mContext.getResources().getString(R.string.bluetooth_dialog_changenameing_please_wait));
			
			warningLayout.setVisibility(View.GONE);
			btn_ok.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			
			setBluetoothState(STATE_RENAMEING);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back key and outside taps cannot close the dialog; only the Cancel button, the
		// timeout or the caller can.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bluetoothstate, null);
		setContentView(view);
		
		warningLayout = (LinearLayout) view.findViewById(R.id.dialog_bluetoothstate_warning_layout);
		buttonsLayout = (LinearLayout) view.findViewById(R.id.dialog_bluetoothstate_buttons_layout);
		
		tv_title = (TextView) view.findViewById(R.id.dialog_bluetoothstate_title);
		tv_content = (TextView) view.findViewById(R.id.dialog_bluetoothstate_content);
		tv_warning = (TextView) view.findViewById(R.id.dialog_bluetoothstate_warning);
		
		btn_ok = (Button) view.findViewById(R.id.dialog_bluetoothstate_button_ok);
		btn_cancel = (Button) view.findViewById(R.id.dialog_bluetoothstate_button_cancel);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		// Applies the state chosen before the first show. Later shows do not run onCreate again,
		// so a new screen must go through changeDialogState.
		changeDialogState(state);
		
	}
	
	
	/** 
	 * 底部两个按钮的点击监听
	 */
	private OnBuletoothBtnClickListener mBtnListener;
	
	/**
	 * onClick calls this with which true for OK and false for Cancel. status is the state recorded
	 * at the moment of the click, read before any switch to the connecting screen.
	 */
	public interface OnBuletoothBtnClickListener{
		/**
		 * 
		 * @param v View
		 * @param which  true为OK：确认，false为Cancel:取消
		 * @param status 状态
		 */
		public void onBluetoothBtnClick(View v, boolean which, int status);
	}

	@Override
	public void onClick(View v) {
		// OK in STATE_ABORT, STATE_CONNECT_NODEVICE or STATE_CONNECT_FAIL reports to the listener
		// first, then switches to the connecting screen and leaves the dialog open. States where
		// OK is hidden or means waiting do nothing.
		if (v.getId() == R.id.dialog_bluetoothstate_button_ok) {
			switch (state) {
			case STATE_ABORT:	// 连接断开
				// 逻辑：重新连接
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, true, state);
				}
				// 切换为连接中
				changeDialogState(STATE_CONNECT_SCAN);
				break;
			case STATE_DATABREAK:	// 数据中断
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, true, state);
				}
				// 切换为连接中
				changeDialogState(STATE_CONNECT_SCAN);
				break;
			case STATE_CONNECT_SCAN:	// 连接中
				break;
			case STATE_CONNECT_SCAN_ATEATING:
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, true, state);
				}
				break;
			case STATE_CONNECT_DIVECE:	// 连接中
				break;
			case STATE_CONNECT_NODEVICE:
				// 未发现设备：通知调用者重新连接，切换为连接中
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, true, state);
				}
				
				changeDialogState(STATE_CONNECT_SCAN);
				break;
			case STATE_CONNECT_FAIL:	// 连接失败
				// 逻辑：重新连接
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, true, state);
				}
				// 切换为连接中，重新连接
				changeDialogState(STATE_CONNECT_SCAN);
				break;
			case STATE_ZEROING:	// 校准中,什么都不干
				break;
			case STATE_RENAMEING:	// 修改设备名称
				break;
				
			case STATE_ZEROED:	// 校准成功
			case STATE_EATING_PASSBACK:
			case STATE_DATABREAK_EATING:
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, true, state);
				}
				break;
			default:
				break;
			}
		}else if (v.getId() == R.id.dialog_bluetoothstate_button_cancel) {
			// Cancel reports false for most states, then always calls cancel(), which closes the
			// dialog and removes any pending timeout through dismiss(). STATE_ZEROING and
			// STATE_RENAMEING close without a report.
			switch (state) {
			case STATE_ABORT:	// 连接断开
				// 逻辑：不重连
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, false, state);
				}
				break;
			case STATE_DATABREAK:	// 数据中断
			case STATE_DATABREAK_EATING:	// 断开，用餐已结束
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, false, state);
				}
				break;
			case STATE_CONNECT_SCAN:	// 连接中
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, false, state);
				}
				break;
			case STATE_CONNECT_SCAN_ATEATING:	// 连接中
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, false, state);
				}
				break;
			case STATE_CONNECT_DIVECE:	// 连接中
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, false, state);
				}
				break;
			case STATE_CONNECT_NODEVICE:
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, false, state);
				}
				break;
			case STATE_CONNECT_FAIL:
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, false, state);
				}
				break;
				
			case STATE_EATING_PASSBACK:
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, false, state);
				}
				break;
				
			case STATE_ZEROED:	// 校准成功
				if (null != mBtnListener) {
					mBtnListener.onBluetoothBtnClick(v, false, state);
				}
				break;
			default:
				break;
			}
			
			cancel();
		}
	}


	public OnBuletoothBtnClickListener getmBtnListener() {
		return mBtnListener;
	}


	/**
	 * May stay null, since every report in onClick checks for it first.
	 */
	public void setmBtnListener(OnBuletoothBtnClickListener mBtnListener) {
		this.mBtnListener = mBtnListener;
	}

	
	
}
