/*
 * Provides the harness for the records-tab tests. It signs in a user, saves a plan and launches
 * the app onto its main screen. Gestures (tap, tapDay, enter, tapItem) each end in settle, and
 * readers (text, rows, names, drawn) turn views into strings. settle learns that the network is
 * quiet only from the counter kept by the executor countRequests installs, so that must run before
 * any gesture. main is set by openTab and read by tap(int), frame and page, so openTab comes
 * first.
 */
package com.lorvatro.jn100.lemeng;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.android.http.RequestManager;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.PreferenceUtil;
import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.activity.SplashActivity;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.database.bean.UserInfoBean;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsNumInputDialog;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.view.CalendarView;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertTrue;

/**
 * Helpers of the records tab tests (RecordTest, PickerTest): a user with a plan on the main
 * screen, the calendar, the day log's rows, dialogs and lists as the user sees them.
 */
public abstract class RecordPages extends AppHarness {

	static final String MOBILE = "13800138001";
	MainActivity main;
	/** the plan's answer: energyInfo.allowIntake, sportCost ... */
	JsonObject plan;
	/** requests the app has sent and not yet had answered */
	private final AtomicInteger pending = new AtomicInteger();

	/**
	 * The request library's stand-in sends each request on a thread of its pool, so answers may
	 * come in any order; its pool is swapped for one that counts them, for {@link #settle()}.
	 */
	@Before
	public void countRequests() throws Exception {
		// The private executor of RequestManager's singleton is replaced by reflection before each
		// test.
		Field pool = RequestManager.class.getDeclaredField("executor");
		pool.setAccessible(true);
		// A core of 0, an unbounded maximum and a SynchronousQueue give each request a thread at
		// once, so none waits behind another.
		pool.set(RequestManager.getInstance(), new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>()) {
			@Override
			public void execute(Runnable r) {
				// Counted before the hand-off, so settle never sees zero between the send and the
				// start of the run.
				pending.incrementAndGet();
				super.execute(() -> {
					try {
						r.run();
					} finally {
						// Decremented in finally, so a request that throws still lets settle
						// finish.
						pending.decrementAndGet();
					}
				});
			}
		});
	}

	/** Taps a view of the main screen (its clicks go to the page shown) and lets the screen settle. */
	void tap(int id) {
		click(main, id);
		settle();
	}

	/** Taps a view and lets the screen settle. */
	void tap(View v) {
		assertTrue(v.performClick());
		settle();
	}

	/** Waits, as a user waits for the screen to settle, until every request sent is answered and handled. */
	void settle() {
		// The loop repeats because handling an answer on the main looper may send new requests. It
		// ends only when idle leaves none pending.
		do {
			waitFor("the answers", () -> pending.get() == 0);
			idle();
		} while (pending.get() > 0);
	}

	/**
	 * A signed-in user with a plan (saved as HealthActivity saves it), started as a phone starts
	 * the app, on the tab 记录; with testTab, the hidden tab 测试 is on and shown instead.
	 */
	BaseFragment openTab(boolean testTab) throws Exception {
		// The flag is written before the app is configured and launched.
		PreferenceUtil.putBoolean("hasTestPage", testTab);
		new LsAppConfig(app);
		signIn(MOBILE);
		Gson gson = new Gson();
		plan = gson.fromJson(post("the plan", RequestCommand.REQUEST_ARCHIVE_SAVE, "sex", "10",
				"birthday", "1990-01-01", "height", "170", "weight", "70.0", "targetWeight", "65.0",
				"actLevel", "20", "loseLevel", "2"), JsonObject.class);
		UserManager.getManager(app).saveUserInfo(gson.fromJson(plan.get("userInfo"), UserInfoBean.class));
		launch(SplashActivity.class);
		main = next(MainActivity.class);
		ViewGroup foot = main.findViewById(com.ixrelix.core.R.id.frag_main_foot);
		BaseFragment home = main.getCurFrag();
		// With the test tab on, child 1 is 测试; otherwise the second-to-last child of the foot bar
		// is 记录.
		foot.getChildAt(testTab ? 1 : foot.getChildCount() - 2).performClick();
		// The switch counts as done only once a new fragment is shown and its view exists.
		waitFor("the tab", () -> main.getCurFrag() != home && main.getCurFrag().getView() != null);
		settle();
		return main.getCurFrag();
	}

	/** The 15th of last month: always a past day, in a month of its own. */
	static Calendar lastMonth15() {
		Calendar c = Calendar.getInstance();
		// The day is set before the month moves back, so the day always exists. In January this
		// gives the 15th of December of the year before.
		c.set(Calendar.DAY_OF_MONTH, 15);
		c.add(Calendar.MONTH, -1);
		return c;
	}

	static String day(Calendar c) {
		// %tF gives the year-month-day form the API's date fields take.
		return String.format(Locale.US, "%tF", c);
	}

	static String month(Calendar c) {
		// Calendar months count from 0, hence the + 1.
		return String.format(Locale.US, "%d年%02d月", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	/** Records of a day made through the app's API (as another session of the user would). */
	void seedDay(Calendar c) {
		// dish_ids and dish_weights are paired by position, as are code and value below.
		post("a meal", RequestCommand.REQUEST_MEAL_SAVEMEAL, "date", day(c), "meal_type", "3",
				"dish_ids", "16,12", "dish_weights", "999,200", "dish_type", "1");
		post("a weight and a girth", RequestCommand.REQUEST_RECORD_SAVEBODYPARAM, "date", day(c),
				"code", "10,30", "value", "69.5,82");
		post("a sport", RequestCommand.REQUEST_RECORD_SAVESPORTSRECORD, "date", day(c), "sportsId", "1", "num", "30");
	}

	/** Turns a calendar pager by some months and checks the title shows the month. */
	void swipe(View page, int pagerId, int by, Calendar toMonth) {
		ViewPager pager = page.findViewById(pagerId);
		pager.setCurrentItem(pager.getCurrentItem() + by);
		settle();
		// startsWith, since the title may carry more after the month.
		assertTrue(text(page, R.id.frag_record_text_month).startsWith(month(toMonth)));
	}

	/** The month page of 记录's calendar that shows that month. */
	static CalendarView monthPage(View page, Calendar c) {
		ViewPager pager = page.findViewById(R.id.frag_records_lscalendar_viewpage_test);
		for (int i = 0; i < pager.getChildCount(); i++) {
			CalendarView cal = (CalendarView) pager.getChildAt(i);
			// Only pages the pager has built are searched, and the match is on MONTH alone.
			if (cal.getCurrCalendar().get(Calendar.MONTH) == c.get(Calendar.MONTH)) return cal;
		}
		throw new AssertionError("no page for " + month(c));
	}

	/** Taps a day of a calendar page as a finger would. */
	void tapDay(CalendarView cal, int day) {
		// Grid cell of the day, counting from the DAY_OF_WEEK of getCurrCalendar. For example, 4
		// and day 15 give 3 + 14 = 17, which is row 2, column 3 of a 7-wide grid.
		int cell = cal.getCurrCalendar().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
		// The centre of that cell on a grid of 7 columns and 6 rows.
		float x = (cell % 7 + 0.5f) * cal.getWidth() / 7, y = (cell / 7 + 0.5f) * cal.getHeight() / 6;
		long t = SystemClock.uptimeMillis();
		cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms later at the same point, so the view reads it as a tap.
		cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** 记录: last month's 15th, tapped on the calendar. */
	CalendarView tapLastMonth15(View page) {
		Calendar c = lastMonth15();
		swipe(page, R.id.frag_records_lscalendar_viewpage_test, -1, c);
		CalendarView cal = monthPage(page, c);
		tapDay(cal, 15);
		return cal;
	}

	/** What a view draws, in order: "text:...", "circle:<radius>" and "path". */
	static List<String> drawn(View v) {
		List<String> ops = new ArrayList<>();
		// Only these three calls are recorded; other draw calls go to Canvas's own methods.
		v.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				ops.add("text:" + text);
			}

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				ops.add("circle:" + radius);
			}

			@Override
			public void drawPath(Path path, Paint paint) {
				ops.add("path");
			}
		});
		return ops;
	}

	/** Draws a frame of the screen, as the phone does after each change (Robolectric draws none). */
	void frame() {
		// The recorded ops are dropped; drawing only makes the views run their draw code.
		drawn(main.getWindow().getDecorView());
		settle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The rows of a day-log panel as "name|weight|energy". */
	static List<String> rows(View root, int panelId) {
		LinearLayout panel = root.findViewById(panelId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < panel.getChildCount(); i++) {
			View r = panel.getChildAt(i);
			rows.add(text(r, R.id.item_record_dish_name) + "|" + text(r, R.id.item_record_dish_weight) + "|"
					+ text(r, R.id.item_record_dish_energy));
		}
		return rows;
	}

	/** The i-th row of a day-log panel. */
	static View row(View root, int panelId, int i) {
		return ((LinearLayout) root.findViewById(panelId)).getChildAt(i);
	}

	/** The last dialog of that class shown, once it shows. */
	<T extends Dialog> T dialog(Class<T> cls) {
		// A one-slot array lets the lambda hand back what it found.
		Object[] found = new Object[1];
		waitFor("a " + cls.getSimpleName(), () -> {
			// Reset on each poll so that the last matching dialog shown wins.
			found[0] = null;
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (cls.isInstance(d)) found[0] = d;
			// A match counts only while it is showing.
			return found[0] != null && ((Dialog) found[0]).isShowing();
		});
		return cls.cast(found[0]);
	}

	/** Types a number on the keypad of the LsNumInputDialog shown and confirms it. */
	LsNumInputDialog enter(String number) {
		LsNumInputDialog pad = dialog(LsNumInputDialog.class);
		int[] keys = {R.id.num_00, R.id.num_01, R.id.num_02, R.id.num_03, R.id.num_04, R.id.num_05, R.id.num_06,
				R.id.num_07, R.id.num_08, R.id.num_09};
		for (char c : number.toCharArray())
			pad.findViewById(c == '.' ? R.id.num_point : keys[c - '0']).performClick();
		pad.findViewById(R.id.dialog_btn_confirm).performClick();
		settle();
		return pad;
	}

	/** The names a PullListView lists. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// Before the list has an adapter it lists nothing.
		if (list.getAdapter() == null) return names;
		// The wrapped adapter leaves out the header and footer, so only real items are counted.
		ListAdapter items = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < items.getCount(); i++)
			names.add(text(items.getView(i, null, list), R.id.item_tuijian_name));
		return names;
	}

	/** Taps the i-th item of a PullListView (its refresh header comes first). */
	void tapItem(ListView list, int i) {
		// Position i + 1 skips the refresh header; a null view and id 0 are passed.
		list.performItemClick(null, i + 1, 0);
		settle();
	}

	/** The page shown above the tabs (a picker, a detail page) once it is of that class. */
	<T extends BaseFragment> T page(Class<T> cls) {
		// The wait holds until the shown fragment is of the class and has its view.
		waitFor(cls.getSimpleName(), () -> cls.isInstance(main.getCurrentFragment())
				&& main.getCurrentFragment().getView() != null);
		return cls.cast(main.getCurrentFragment());
	}
}
