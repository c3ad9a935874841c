/*
 * Gives each box test a phone with Bluetooth and Bluetooth LE features, an enabled adapter and a
 * fresh LunchBox. Teardown finishes the started activities, destroys the service and switches the
 * box off. The overridden idle also delivers pending service starts and binding changes to a
 * single ServiceController, so every launch and every idle keeps LSBleService in step with what
 * the app asked for. The helpers build the planned user on the server, start the app to Main, open
 * My Device and wait for a Bluetooth prompt by its text.
 */
package com.lorvatro.jn100.lemeng;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.activity.SplashActivity;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.tang.blecon.service.LSBleService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;


import device.LunchBox;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the lunch box: a phone with Bluetooth LE switched on, the box stand-in beside
 * it, and the app's LSBleService run as Android runs it (Robolectric creates no service).
 */
public abstract class BoxHarness extends AppHarness {

	/**
	 * These are shared by the subclasses: the number that signs in, and the address and name the
	 * box uses.
	 */
	static final String MOBILE = "13900139000";
	static final String MAC = "AA:BB:CC:DD:EE:01";
	static final String NAME = "LeBox-01";

	protected LunchBox box;
	/**
	 * Created on the first start request and kept until closeBox destroys it, so every start goes
	 * to the same instance.
	 */
	private ServiceController<LSBleService> service;
	/**
	 * Counts the start ids passed to onStartCommand, from 1 upwards within a test.
	 */
	private int starts;
	/**
	 * bound mirrors whether any connection is bound now; everBound chooses bind for the first
	 * client and rebind for any later one.
	 */
	private boolean bound, everBound;

	@Before
	public void phoneWithBluetooth() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		box = new LunchBox(MAC, NAME);
	}

	@After
	public void closeBox() {
		// The activities are finished and then idled, so their unbinds are delivered before the
		// service is destroyed.
		for (Activity a : started) {
			a.finish();
		}
		idle();
		if (service != null) {
			service.destroy();
			service = null;
		}
		box.switchOff();
	}

	/**
	 * Also starts, binds and unbinds LSBleService as the app has asked since the last call, as
	 * Android does meanwhile.
	 */
	@Override
	protected void idle() {
		super.idle();
		Intent start;
		// Drains every queued start; when the service already exists, a start only delivers
		// another onStartCommand.
		while ((start = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(LSBleService.class, start).create();
			}
			service.withIntent(start).startCommand(0, ++starts);
		}
		// Binding is tracked only as some clients versus none, so there is one bind, rebind or
		// unbind per change, not one per connection.
		boolean clients = !shadowOf(app).getBoundServiceConnections().isEmpty();
		if (service != null && clients != bound) {
			if (!clients) {
				service.unbind();
			} else if (everBound) {
				service.rebind();
			} else {
				service.bind();
			}
			everBound |= clients;
			bound = clients;
		}
	}

	/** The screen, with the service it starts up before the user can touch it. */
	@Override
	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T a = super.launch(cls, intent);
		// Idling at once runs the startup work, including service starts, before the caller
		// touches the screen.
		idle();
		return a;
	}

	/** A signed-in user with a slimming plan, and with the box bound on the server if asked. */
	protected void plannedUser(boolean withBox) throws Exception {
		new LsAppConfig(app);
		// The second sign-in comes after the posts, so what it loads already includes the plan
		// and, if asked for, the binding.
		signIn(MOBILE);
		post("the plan", RequestCommand.REQUEST_ARCHIVE_SAVE, "sex", "10", "birthday", "1990-05-01",
				"height", "170", "weight", "70.0", "targetWeight", "64.0", "actLevel", "20", "loseLevel", "2");
		if (withBox) {
			post("the binding", RequestCommand.REQUEST_BIND_DEVICE, "from", "1", "mac", MAC, "proname", NAME);
		}
		signIn(MOBILE);
	}

	/** The main screen, reached as the app starts. */
	protected MainActivity startApp() {
		launch(SplashActivity.class);
		return next(MainActivity.class);
	}

	/** My Device, opened from the 我的 tab. */
	protected void openMyDevice(MainActivity main) {
		((ViewGroup) main.findViewById(R.id.frag_main_foot)).getChildAt(2).performClick();
		// Footer child 2 is the 我的 tab; idling lets the tab switch finish before its My Device
		// entry is clicked.
		idle();
		click(main, R.id.frag_user_mydevice);
	}

	/** Flips one of My Device's switches from the 我的 tab, then goes back to the Home tab. */
	protected void flipOnMyDevice(MainActivity main, int switchId) {
		openMyDevice(main);
		click(main, switchId);
		// app_left backs out of My Device, and footer child 0 is the Home tab.
		click(main, R.id.app_left);
		((ViewGroup) main.findViewById(R.id.frag_main_foot)).getChildAt(0).performClick();
		idle();
	}

	/** The Bluetooth prompt now showing, once it shows the text. */
	protected LsJudgeDialog prompt(String text) {
		LsJudgeDialog[] d = new LsJudgeDialog[1];
		waitFor("the prompt " + text, () -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			// An exact text match keeps an earlier prompt, or one with different text, from being
			// taken.
			if (latest instanceof LsJudgeDialog && latest.isShowing()
					&& text.equals(((LsJudgeDialog) latest).contentText.getText().toString())) {
				d[0] = (LsJudgeDialog) latest;
				return true;
			}
			return false;
		});
		return d[0];
	}
}
