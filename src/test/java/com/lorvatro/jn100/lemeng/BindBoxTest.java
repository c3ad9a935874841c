/*
 * Drives binding the lunch box end to end. A user logs in by SMS code, scans, and picks the box
 * from the chooser dialog. The tests then check the local device record, the server profile and
 * the box's connection. The private helpers chain into one flow (firstLogin, scanAndChoose,
 * chooser, offer), and each waits by polling because the app answers dialogs and toasts
 * asynchronously. Other tests cover a scan that finds nothing, a device without the box's service,
 * a failed service discovery, the service offer, back presses, the My Device switches and
 * calibration, and leaving during calibration.
 */
package com.lorvatro.jn100.lemeng;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.jn100.lemeng.activity.BindDeviceActivity;
import com.lorvatro.jn100.lemeng.activity.LoginActivity;
import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsBluetoothDialog;
import com.lorvatro.jn100.lemeng.dialog.LsChooseDialog;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.dialog.LsServiceDialog;
import com.lorvatro.jn100.lemeng.fragment.dish.Frag_Search;
import com.lorvatro.jn100.lemeng.utils.LsBluetoothMsgType;
import com.ixrelix.core.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding the lunch box, and My Device: its switches, calibration and re-binding. */
public class BindBoxTest extends BoxHarness {

	/** The first login of a user without a box, as the login screen leads on to binding. */
	private BindDeviceActivity firstLogin() throws Exception {
		// With no box bound on the server, the login leads on to BindDeviceActivity instead of
		// Main.
		plannedUser(false);
		LoginActivity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_input_mobile)).setText(MOBILE);
		click(login, R.id.login_btn_recode);
		// The code request is asynchronous; waiting for the success toast makes sure the backend
		// has issued a code before lastCode reads it.
		waitFor("the code", () -> "成功".equals(toast()));
		((EditText) login.findViewById(R.id.login_input_code)).setText(backend.lastCode(MOBILE));
		click(login, R.id.login_btn_login);
		return next(BindDeviceActivity.class);
	}

	/** The list of the devices the scan found, once it shows. */
	private Dialog chooser() {
		// A one-element array lets the lambda pass the matched dialog out, since a lambda can only
		// capture effectively final locals.
		Dialog[] d = new Dialog[1];
		// Requiring isShowing keeps a dismissed chooser from an earlier scan from being taken for
		// the new one.
		waitFor("the devices found", () -> (d[0] = ShadowDialog.getLatestDialog()) instanceof LsChooseDialog && d[0].isShowing());
		return d[0];
	}

	/** The offer of the service sold with the box, once it shows. */
	private Dialog offer() {
		Dialog[] d = new Dialog[1];
		waitFor("the service offer", () -> (d[0] = ShadowDialog.getLatestDialog()) instanceof LsServiceDialog);
		return d[0];
	}

	/** Scans and chooses the first device found. */
	private void scanAndChoose(BindDeviceActivity bind, String name) {
		click(bind, R.id.ib_scan);
		Dialog chooser = chooser();
		ViewGroup items = chooser.findViewById(R.id.choose_item_panel);
		// Exactly one device is expected, because the only thing advertising is the box, or in one
		// test the injected device.
		assertEquals(1, items.getChildCount());
		assertEquals(name, ((TextView) items.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
		items.getChildAt(0).performClick();
		// Clicking the row selects it and confirm acts on that selection; the idle then lets the
		// connection and verification run.
		chooser.findViewById(R.id.dialog_choose_confirm).performClick();
		idle();
	}

	@Test
	public void scanChooseVerifyAndBind() throws Exception {
		BindDeviceActivity bind = firstLogin();
		scanAndChoose(bind, NAME);
		next(MainActivity.class);
		// A successful binding shows up in both the in-memory UserManager record and the server
		// profile, and the box is left disconnected afterwards.
		assertEquals("设备绑定成功", toast());
		assertEquals(MAC, UserManager.deviceInfo.getMac());
		assertEquals(MAC, backend.profile(MOBILE).getAsJsonObject("device").get("mac").getAsString());
		assertEquals(NAME, backend.profile(MOBILE).getAsJsonObject("device").get("proname").getAsString());
		assertFalse(box.connected());
	}

	@Test
	public void noBoxFoundOffersRetryAndSkipLeavesForMain() throws Exception {
		BindDeviceActivity bind = firstLogin();
		// With the box off, the scan finds nothing and the app offers a retry; switching the box
		// on before pressing yes lets the second scan find it.
		box.switchOff();
		click(bind, R.id.ib_scan);
		LsJudgeDialog retry = prompt("未搜索到设备");
		box.switchOn();
		retry.yesBtn.performClick();
		// Cancelling the chooser binds nothing, and tv_bind_right skips on to Main, so the device
		// stays null locally and JSON null on the server.
		chooser().findViewById(R.id.dialog_choose_cancel).performClick();
		click(bind, R.id.tv_bind_right);
		next(MainActivity.class);
		assertNull(UserManager.deviceInfo);
		assertTrue(backend.profile(MOBILE).get("device").isJsonNull());
	}

	@Test
	public void aDeviceWithoutTheBoxServiceIsNotBound() throws Exception {
		BindDeviceActivity bind = firstLogin();
		box.switchOff();
		// Switching the box off leaves this device as the only one the scan can report.
		BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
		shadowOf(watch).setName("Watch");
		Handler main = new Handler(Looper.getMainLooper());
		// Once the app connects to the watch, the interceptor reports the connection on the main
		// looper, so the app goes on to service discovery; no discoverable services are added for
		// the watch.
		shadowOf(watch).setGattConnectionInterceptor(g -> main.post(() -> shadowOf(g).notifyConnection(watch.getAddress())));
		main.post(new Runnable() {
			@Override
			public void run() {
				for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
					scan.onLeScan(watch, -50, new byte[0]);
				}
				main.postDelayed(this, 100);
			}
		});
		scanAndChoose(bind, "Watch");
		prompt("设备验证失败，请确认绑定的是智能饭盒");
		assertTrue(backend.profile(MOBILE).get("device").isJsonNull());
	}

	@Test
	public void aBoxWhoseServicesCannotBeReadIsNotBound() throws Exception {
		BindDeviceActivity bind = firstLogin();
		// the link answers service discovery with the common GATT error 133
		Handler main = new Handler(Looper.getMainLooper());
		// When the app connects to the box, the interceptor adds the given service but wraps the
		// app's callback. Connection changes pass through unchanged, while discovery is reported
		// with status 133 instead of the real one.
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setGattConnectionInterceptor(g -> {
			BluetoothGattCallback appSide = shadowOf(g).getGattCallback();
			shadowOf(g).addDiscoverableService(new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
					BluetoothGattService.SERVICE_TYPE_PRIMARY));
			shadowOf(g).setGattCallback(new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
					appSide.onConnectionStateChange(gatt, status, newState);
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, int status) {
					appSide.onServicesDiscovered(gatt, 133);
				}
			});
			// The connection is posted only after the callback swap, so it reaches the app through
			// the wrapper.
			main.post(() -> shadowOf(g).notifyConnection(MAC));
		});
		scanAndChoose(bind, NAME);
		prompt("设备验证失败，请确认绑定的是智能饭盒");
		assertTrue(backend.profile(MOBILE).get("device").isJsonNull());
	}

	@Test
	public void serviceSoldWithTheBoxIsActivatedOnBinding() throws Exception {
		// The backend ties a service to this MAC, so binding this box brings up the service offer.
		backend.tieService(MAC, "饭盒减重服务", 90);
		BindDeviceActivity bind = firstLogin();
		scanAndChoose(bind, NAME);
		Dialog offer = offer();
		offer.findViewById(R.id.dialog_service_confirm).performClick();
		next(MainActivity.class);
		assertEquals("服务激活成功", toast());
		// The activated service shows on the profile as vipstauts "20".
		assertEquals("20", backend.profile(MOBILE).get("vipstauts").getAsString());
	}

	@Test
	public void backOnTheFirstBindingWarnsThenLeaves() throws Exception {
		BindDeviceActivity bind = firstLogin();
		// The first back press only toasts and keeps the screen open; the second finishes it.
		bind.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		assertFalse(bind.isFinishing());
		bind.onBackPressed();
		assertTrue(bind.isFinishing());
	}

	@Test
	public void rebindingWithAServiceTellsWhatConfirmDoesAndReturnsToTheOpenMain() throws Exception {
		plannedUser(true);
		backend.tieService(MAC, "饭盒减重服务", 90);
		MainActivity main = startApp();
		openMyDevice(main);
		click(main, R.id.frag_mydevice_rebinding);
		scanAndChoose(next(BindDeviceActivity.class), NAME);
		Dialog offer = offer();
		String text = ((TextView) offer.findViewById(R.id.dialog_service_msg)).getText().toString();
		// The offer's text must name both confirming and activating.
		assertTrue(text, text.contains("确定") && text.contains("激活"));
		offer.findViewById(R.id.dialog_service_confirm).performClick();
		// Checking identity shows that confirming returns to the Main that was already open, not a
		// new one.
		assertSame(main, next(MainActivity.class));
		assertEquals("20", backend.profile(MOBILE).get("vipstauts").getAsString());
	}

	@Test
	public void myDeviceSwitchesCalibrationAndRebinding() throws Exception {
		plannedUser(true);
		MainActivity main = startApp();
		openMyDevice(main);
		// The switch's preference key is suffixed with the user id, so each user's switch is kept
		// apart. Its default is true, so the click turns it off.
		int uid = UserManager.user.getUserid();
		click(main, R.id.frag_mydevice_over_warn);
		assertFalse(PreferenceUtil.getBoolean("over_warn" + uid, true));
		click(main, R.id.frag_mydevice_rebinding);
		BindDeviceActivity bind = next(BindDeviceActivity.class);
		scanAndChoose(bind, NAME);
		// After re-binding from My Device, the bind screen finishes itself instead of going on to
		// Main.
		waitFor("the way back to My Device", bind::isDestroyed);
		assertEquals("设备绑定成功", toast());

		// The box is given nonzero readings so that calibration has something to reset; afterwards
		// all four readings must be 0 and the box disconnected again.
		box.weigh(12, 0, 7, 0);
		click(main, R.id.frag_mydevice_reset);
		LsJudgeDialog done = prompt("校准设备已经成功！");
		assertArrayEquals(new int[4], box.readings());
		assertFalse(box.connected());
		done.yesBtn.performClick();
		idle();

		// with auto-connect switched off, Home records the meal by hand
		flipOnMyDevice(main, R.id.frag_mydevice_auto_connect);
		// With auto-connect off, the eat button toasts and opens Frag_Search without connecting to
		// the box.
		click(main, R.id.frag_home_eat_btn);
		assertEquals("自动连接已关闭", toast());
		assertTrue(main.getCurFrag() instanceof Frag_Search);
		assertFalse(box.connected());
	}

	@Test
	public void leavingMyDeviceMidCalibrationStopsItsOrders() throws Exception {
		plannedUser(true);
		MainActivity main = startApp();
		openMyDevice(main);
		main.findViewById(R.id.frag_mydevice_reset).performClick();
		// the box goes off as calibration starts, before the first zero order reaches it
		while (!(ShadowDialog.getLatestDialog() instanceof LsBluetoothDialog
				&& ((LsBluetoothDialog) ShadowDialog.getLatestDialog()).msgType == LsBluetoothMsgType.Zero)) {
			// Running one task at a time instead of idle stops the loop the moment the Zero dialog
			// shows, before later queued tasks run.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		box.switchOff();
		prompt("蓝牙连接失败").noBtn.performClick();
		click(main, R.id.app_left);
		// At most one more ZERO broadcast may follow in a second of real time plus an idle, so
		// leaving My Device must stop calibration from resending.
		long sent = zeroOrders();
		Thread.sleep(1000);
		idle();
		assertTrue(zeroOrders() <= sent + 1);
	}

	private long zeroOrders() {
		// Counts every ZERO broadcast the application has sent so far in the test.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> LSBleAction.ZERO.getName().equals(i.getAction())).count();
	}
}
