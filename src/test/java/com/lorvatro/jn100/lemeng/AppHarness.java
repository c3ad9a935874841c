/*
 * Base for Robolectric tests that drive the app's activities by hand and answer its HTTP calls
 * from a local Backend. Before each test it clears the app's static state and starts a fresh
 * backend. After each test it finishes every activity it started and stops the backend. screens
 * keeps one controller per started activity in start order, and stopped marks those that launch
 * stopped behind a newer one. idle, launch and open keep both in step, so activities pass through
 * pause, stop, restart and destroy in Android's order.
 */
package com.lorvatro.jn100.lemeng;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import com.ixrelix.core.app.CoreAppManager;
import com.ixrelix.core.database.DatabaseHelper;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.database.ManagerFactory;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the app under Robolectric against the backend stand-in. Robolectric starts no
 * activity by itself, so the tests follow the app's startActivity calls with {@link #next()}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	/**
	 * Static, so it carries over between tests; it is 0 until the first backend has started.
	 */
	private static int port;
	protected Backend backend;
	protected Application app;
	/**
	 * Kept after the activities finish, so stopBackend can finish any that are still alive.
	 */
	protected final List<Activity> started = new ArrayList<>();
	protected final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * Controllers already paused and stopped behind another. idle must not pause them again before
	 * destroying them, and restarts them when they come back to the front.
	 */
	private final Set<ActivityController<?>> stopped = new HashSet<>();

	@Before
	public void startBackend() throws Exception {
		// the app's singletons outlive a test in Robolectric's class loader
		setStatic(DatabaseHelper.class, "helper", null);
		setStatic(ManagerFactory.class, "userManager", null);
		UserManager.manager = null;
		UserManager.user = null;
		UserManager.userInfo = null;
		UserManager.token = null;
		UserManager.deviceInfo = null;
		UserManager.dietEMAccount = "";
		LsAppConfig.unReadMsg = 0;
		// Activities from the previous test would otherwise still be in the core stack.
		CoreAppManager.getActivityStack().clear();
		restartBackend();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * A new, empty backend. The app reads its address once (RequestCommand's constants), so every
	 * backend of the run listens on the first one's port.
	 */
	protected void restartBackend() throws Exception {
		if (backend != null) {
			backend.stop();
		}
		backend = new Backend();
		String url = backend.start(port);
		// Example: a url ending in :8123/ gives 8123, which every later backend is started on. The
		// url must end in :port/, or parseInt throws.
		port = Integer.parseInt(url.replaceAll(".*:(\\d+)/$", "$1"));
		System.setProperty("lemeng.api", url);
	}

	@After
	public void stopBackend() {
		for (Activity a : started) {
			if (!a.isDestroyed()) {
				a.finish();
			}
		}
		// Lets the finished activities pause, stop and be destroyed while the backend still
		// answers.
		idle();
		backend.stop();
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		// Required because the fields are private.
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Runs what is due on the main thread, with the clock moved on a little. Then does what Android
	 * does meanwhile: destroys the activities that finished, and brings back the one now in front.
	 */
	protected void idle() {
		// Moves the looper's clock 50 ms, so posts delayed by up to that much also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		for (ActivityController<?> c : new ArrayList<>(screens)) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				// Those stopped by launch only need destroying; the others are still resumed and
				// are paused and stopped first.
				if (!stopped.remove(c)) {
					c.pause().stop();
				}
				c.destroy();
			}
		}
		ActivityController<?> front = front();
		// Restarts only an activity that launch stopped; one that was never stopped is left as it
		// is.
		if (front != null && stopped.remove(front)) {
			front.restart().start().resume();
		}
	}

	/** The activities that are open (neither finishing nor destroyed), the one in front last. */
	private List<ActivityController<?>> openScreens() {
		List<ActivityController<?>> open = new ArrayList<>();
		for (ActivityController<?> c : screens) {
			// Finishing activities count as closed even before idle destroys them.
			if (!c.get().isFinishing() && !c.get().isDestroyed()) {
				open.add(c);
			}
		}
		return open;
	}

	/** The open activity in front, or null. */
	private ActivityController<?> front() {
		List<ActivityController<?>> open = openScreens();
		return open.isEmpty() ? null : open.get(open.size() - 1);
	}

	/** Idles the main thread until the condition holds (HTTP answers arrive from other threads). */
	protected void waitFor(String what, BooleanSupplier condition) {
		// The deadline is 10 s ahead, in nanoseconds. The condition is checked after each idle, so
		// one that already holds returns after a single idle.
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The short sleep gives the HTTP threads time to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(app, cls));
	}

	/** Starts the activity in front of the open ones, which stop behind it. */
	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<?> behind = front();
		if (behind != null) {
			// The old activity pauses before the new one is created and stops after the new one is
			// resumed, as on a device.
			behind.pause();
		}
		// setup() takes the new activity through create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		if (behind != null) {
			behind.stop();
			stopped.add(behind);
		}
		screens.add(c);
		started.add(c.get());
		return c.get();
	}

	/** Waits for the app to start an activity and brings that activity up. */
	protected <T extends Activity> T next(Class<T> expected) {
		Intent[] holder = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so each started intent is handled
		// by one call. The array carries it out of the lambda.
		waitFor("an activity start", () -> (holder[0] = shadowOf(app).getNextStartedActivity()) != null);
		Intent i = holder[0];
		// The class names must match exactly; a subclass of the expected class fails.
		if (!expected.getName().equals(i.getComponent().getClassName())) {
			fail("started " + i.getComponent().getClassName() + ", expected " + expected.getName());
		}
		return expected.cast(open(i));
	}

	/**
	 * Brings up the activity that an intent starts, as Android does: where the manifest's launch
	 * mode reuses an open one (singleTop on top, singleTask anywhere, closing those above it),
	 * that one gets the intent in onNewIntent.
	 */
	protected Activity open(Intent i) {
		int mode;
		Class<? extends Activity> cls;
		try {
			mode = app.getPackageManager().getActivityInfo(i.getComponent(), 0).launchMode;
			cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		List<ActivityController<?>> open = openScreens();
		for (int k = open.size() - 1; k >= 0; k--) {
			ActivityController<?> c = open.get(k);
			// Searches from the front. singleTask reuses the nearest match anywhere; singleTop
			// reuses only the front one.
			if (c.get().getClass() == cls
					&& (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && k == open.size() - 1)) {
				for (ActivityController<?> above : open.subList(k + 1, open.size())) {
					// The idle below destroys these. The reused activity is then in front, and
					// idle restarts it if launch had stopped it.
					above.get().finish();
				}
				c.newIntent(i);
				idle();
				return c.get();
			}
		}
		// With no match to reuse, a new instance goes on top.
		return launch(cls, i);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		// Runs what the click posted.
		idle();
	}

	protected void click(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull("view " + root.getResources().getResourceEntryName(id), v);
		v.performClick();
		idle();
	}

	/**
	 * A signed-in user, as the login screen leaves it: the code from the backend's SMS, the
	 * login answer stored by the app's own UserManager.
	 */
	protected void signIn(String mobile) throws Exception {
		post("app/user/sendcode", RequestCommand.REQUEST_GET_CODE, "mobile", mobile);
		// lastCode reads the code for the sendcode request just made, so the two posts must run in
		// this order.
		String data = post("app/user/login", RequestCommand.REQUEST_APP_LOGIN, "mobile", mobile,
				"code", backend.lastCode(mobile));
		ManagerFactory.getUserManager(app).saveLoginInfos(data);
	}

	/** Posts through the app's HttpUtil and returns the answer's data. */
	protected String post(String what, String url, String... keyValues) {
		RequestParams params = new RequestParams();
		// keyValues alternates key and value; an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		// Slot 0 receives the data and slot 1 the error. The array lets the anonymous callbacks
		// write them.
		String[] result = new String[2];
		HttpUtil.post(params, url, new BaseListener() {
			@Override
			public void onComplete(String data) {
				result[0] = data;
			}

			@Override
			public void onError(String err) {
				result[1] = err;
			}
		});
		// The callbacks run only while waitFor idles the main looper. what names the request in
		// the timeout and failure messages.
		waitFor(what, () -> result[0] != null || result[1] != null);
		if (result[1] != null) {
			fail(what + ": " + result[1]);
		}
		return result[0];
	}
}
