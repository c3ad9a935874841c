/*
 * Signs a user in with a mobile number and an SMS code, then routes to the next screen. recode
 * asks the server to send a code and starts a two-minute countdown on the code button by queuing
 * delayed messages to mHandler, which rewrites the button text. login posts number and code,
 * stores the response through the user manager and chooses the questionnaire, device binding or
 * main screen. onDestroy drops every queued message so none reaches the views afterwards.
 */
package com.lorvatro.jn100.lemeng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.database.ManagerFactory;
import com.lorvatro.jn100.lemeng.database.bean.DeviceBean;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.ixrelix.core.activity.BaseActivity;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.utils.StringUtil;
import com.ixrelix.core.widget.EditTextClear;
import com.ixrelix.core.widget.LsTextView;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * 登陆注册
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/** 子布局容器 */
	@InjectView(R.id.view_flipper_login)
	private ViewFlipper layoutFlipper;

	/**
	 * 手机号码
	 */
	@InjectView(R.id.login_input_mobile)
	private EditTextClear mobileEdit;

	/**
	 * 验证码
	 */
	@InjectView(R.id.login_input_code)
	private EditTextClear codeEdit;

	/**
	 * 获取验证码按钮
	 */
	@InjectView(R.id.login_btn_recode)
	private Button recodeBtn;

	/**
	 * 登陆
	 */
	@InjectView(R.id.login_btn_login)
	private Button loginBtn;

	/**
	 * 是否同意使用条款
	 */
	@InjectView(R.id.login_regis_agree)
	private ToggleButton agreeBtn;

	/**
	 * 使用条款
	 */
	@InjectView(R.id.text_user_clauses)
	private LsTextView userClauses;

	/**
	 * Countdown length in seconds; recode queues one message per second for this many seconds.
	 */
	private int timeOutRecode = 120; // 验证码超时 second 秒
	/**
	 * Seconds already shown; reset by recode and raised by each countdown message.
	 */
	private int timeCurRecode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);

		requestMobileEditInput();

		userClauses.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		recodeBtn.setOnClickListener(this);
		agreeBtn.setOnClickListener(this);
	}

	private void requestMobileEditInput() {
		mobileEdit.requestFocus();
		// Asks for the keyboard on the mobile field 100 ms after giving it focus.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel(); // 只用一次，结束计时线程
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mobileEdit, 0);
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_btn_recode: // 获取验证码
			recode();
			break;

		case R.id.login_btn_login: // 登录
			login();
			break;

		case R.id.login_regis_agree: // 设置确定按钮是否可点击
			// The login button follows the agreement toggle on each click.
			loginBtn.setEnabled(agreeBtn.isChecked());
			break;

		case R.id.text_user_clauses: // 使用条款
			mContext.startActivity(new Intent(mContext, WebViewActivity.class)
					.putExtra("title", "使用条款").putExtra("url",
							RequestCommand.URL_AGREEMENT));
			break;
		}
	}

	/**
	 * Created while the activity is constructed, so its messages run on the main thread and may
	 * change the button.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 验证码描述
				// Shows the remaining seconds, then counts one more as shown. Example: the message
				// at 0 s shows 120, the one at 118 s shows 2.
				recodeBtn.setText("重新获取(" + (timeOutRecode - timeCurRecode++)
						+ ")");
				break;
			case 1: // 验证码可用
				recodeBtn.setText("重新获取");
				recodeBtn.setEnabled(true);
				break;
			}
		}
	};

	/**
	 * 获取验证码
	 */
	public void recode() {
		/** 验证手机号码非空 */
		if (!StringUtil.isEmpty(mobileEdit)) {

			recodeBtn.setEnabled(false); // 点击获取验证码，按钮不可用

			timeCurRecode = 0; // 倒计时

			// Queues 120 messages one second apart: code 0 at 0 to 118 s for the countdown text,
			// and code 1 at 119 s to re-enable the button.
			for (int i = 0; i < timeOutRecode; i++) {
				if (i == timeOutRecode - 1) { // 从0到超时，通知可用
					mHandler.sendEmptyMessageDelayed(1, i * 1000);
				} else { // 从0到超时前，通知更新显示值
					mHandler.sendEmptyMessageDelayed(0, i * 1000);
				}
			}

			// The countdown starts before the request is sent; only the two errors below cut it
			// short.
			showProgressDialog();

			RequestParams params = new RequestParams();
			params.put("mobile", mobileEdit.getText().toString());

			HttpUtil.post(params, RequestCommand.REQUEST_GET_CODE,
					new BaseListener() {

						@Override
						public void onError(String err) {
							closeProgressDialog();

							if (err.equals("手机号码格式不正确")) {
								LsToast.show(mContext, "请输入正确的手机号码");
								// Dropping both queued kinds before sending code 1 ends the
								// countdown at once, so a code can be asked for again.
								mHandler.removeMessages(1);
								mHandler.removeMessages(0);
								mHandler.sendEmptyMessage(1); // 验证码可用
								mobileEdit.setText("");
							} else if (err.equals("超过短信最大发送次数")) {
								LsToast.show(mContext, "超过短信最大发送次数");
								mHandler.removeMessages(1);
								mHandler.removeMessages(0);
								mHandler.sendEmptyMessage(1); // 验证码可用
							} else {
								// Other errors leave the countdown running and the button disabled
								// until it ends.
								LsToast.show(mContext, err);
							}
						}

						@Override
						public void onComplete(String result) {
							closeProgressDialog();
							LsToast.show(mContext, "成功");
							codeEdit.requestFocus();
							requestCodeEditInput();
						}
					});
		} else {
			LsToast.show(mContext, "请输入手机号码！");
		}
	}

	private void requestCodeEditInput() {
		codeEdit.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel(); // 只用一次，结束计时线程
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(codeEdit, 0);
			}
		}, 100);
	}

	/**
	 * 登录
	 */
	public void login() {
		// Both fields must be filled before any request; the agreement toggle only controls
		// whether the button is enabled.
		if (StringUtil.isEmpty(mobileEdit)) {
			LsToast.show(mContext, "请输入手机号码！");
		} else if (StringUtil.isEmpty(codeEdit)) {
			LsToast.show(mContext, "请输入验证码！");
		} else {
			showProgressDialog();

			RequestParams params = new RequestParams();
			params.put("code", codeEdit.getText().toString());
			params.put("mobile", mobileEdit.getText().toString());
			HttpUtil.post(params, RequestCommand.REQUEST_APP_LOGIN,
					new BaseListener() {

						@Override
						public void onError(String err) {
							closeProgressDialog();
							LsToast.show(mContext, err);
						}

						@Override
						public void onComplete(String result) {
							closeProgressDialog();

							// Any failure while hiding the keyboard, such as no focused view, is
							// caught so login still goes on.
							try {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(getCurrentFocus()
										.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏
							} catch (Exception e) {
								e.printStackTrace();
							}

							// If the response cannot be saved, its message is toasted and the user
							// stays on this screen.
							try {
								ManagerFactory.getUserManager(mContext)
										.saveLoginInfos(result);
							} catch (Exception e) {
								e.printStackTrace();
								LsToast.show(mContext, e.getLocalizedMessage());
								return; // 解析异常
							}

							// 判断是否完成登陆流程
							if (!UserManager.isCompleteHealth()) { // 未完成健康问卷，跳转健康问卷页
								Intent i = new Intent();
								i.setClass(mContext, HealthActivity.class);
								startActivity(i);
								finish();
							} else {
								DeviceBean device = UserManager.deviceInfo;
								if (device == null
										&& PreferenceUtil.getBoolean(
												"login_first_time", true)) {
									Intent i = new Intent();
									i.setClass(mContext, BindDeviceActivity.class);
									startActivity(i);
									finish();
								} else {
									Intent i = new Intent();
									i.setClass(mContext, MainActivity.class);
									startActivity(i);
									finish();
								}
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every pending countdown message, since they would otherwise still fire and set
		// the button's text after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 如果不是主布局，则跳转至主布局，否则退出程序
	 */
	@Override
	public void onBackPressed() {
		// Only child 1 counts as a sub-layout; any other child takes the default Back path.
		if (layoutFlipper.getDisplayedChild() == 1) {
			layoutFlipper.showPrevious();
		} else {
			super.onBackPressed();
		}
	}
}
