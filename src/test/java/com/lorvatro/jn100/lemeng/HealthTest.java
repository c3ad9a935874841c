/*
 * Walks the health questionnaire page by page with synthetic touches and checks the answers
 * gathered in `HealthActivity.userInfoBean`, then checks the server profile and the report after
 * submitting. Every page move goes through `go()`, which taps next and asserts the fragment now in
 * `health_root_view`, so each test must begin with `start()` or `toCycle()`. The gesture helpers
 * turn ticks and rows into pixels: 10 dp per tune-wheel tick and a fifth of a picker's height per
 * row. They move slowly so that nothing flings, except in the one fling test. `selectedDot()`
 * reads the page indicator: Sex is 0 and each following page adds one, up to Cycle at 7.
 */
package com.lorvatro.jn100.lemeng;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.activity.SplashActivity;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.database.bean.UserInfoBean;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthBirthday;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthCycle;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthGoal;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthHeight;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthParts;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthReport;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthSex;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthSportlevel;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthWeight;
import com.lorvatro.view.picker.PickerView;
import com.lorvatro.view.switchimage.Image3DView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Year;
import java.time.YearMonth;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health questionnaire, the plan intensity and the slimming report. */
public class HealthTest extends AppHarness {

	static final String MOBILE = "13800138006";

	HealthActivity health;

	@Test
	public void questionnaireMovesBetweenPagesAndKeepsAnswers() throws Exception {
		start();
		UserInfoBean answers = health.userInfoBean;
		// Gender starts as "10", and one swipe of the sex switch makes it "20".
		assertEquals("10", answers.getGender());
		swipe(R.id.plan_choose_sex_switchimage);
		assertEquals("20", answers.getGender());

		go(Frag_HealthBirthday.class);
		PickerView year = health.findViewById(R.id.health_birthday_year);
		PickerView day = health.findViewById(R.id.health_birthday_day);
		// The selected year is read from the picker by dropping its "年" suffix. This makes the
		// expected February length right for leap years.
		int y = Integer.parseInt(year.getSelectedItem().replace("年", ""));
		int feb = YearMonth.of(y, 2).lengthOfMonth();
		// The day is first scrolled 30 rows on, toward the month's end. Switching the month one
		// row down, to February, must then shrink the day list to February's length and clamp the
		// day to its last day.
		scroll(R.id.health_birthday_day, 30);
		tap(R.id.health_birthday_month, 1);
		assertEquals(feb, day.getSize());
		go(Frag_HealthHeight.class);
		assertEquals(y + "-02-" + feb, answers.getBirthday());
		click(health, R.id.app_left);
		page(Frag_HealthBirthday.class);
		day = health.findViewById(R.id.health_birthday_day);
		tap(R.id.health_birthday_month, 1);
		// Moving one row down and back up again returns to February, and the list must still have
		// February's length rather than the longer month's.
		tap(R.id.health_birthday_month, -1);
		assertEquals(feb, day.getSize());

		go(Frag_HealthHeight.class);
		assertEquals(y + "-02-" + feb, answers.getBirthday());
		assertEquals("160", text(R.id.activity_health_height_text));
		drag(R.id.activity_health_height_tuneWheel, 5);
		// One tick is one centimetre: 160 + 5 = 165.
		assertEquals(165, answers.getHeight());

		go(Frag_HealthWeight.class);
		assertEquals(55f, answers.getCurrweight(), 0);
		assertEquals(View.VISIBLE, health.findViewById(R.id.health_weight_img_normal).getVisibility());
		drag(R.id.activity_health_weight_tuneWheel, 250);
		// One tick is 0.1 kg: 55 + 250 × 0.1 = 80 kg, which the page marks as fat.
		assertEquals(80f, answers.getCurrweight(), 0.01);
		assertEquals(View.VISIBLE, health.findViewById(R.id.health_weight_img_fat).getVisibility());

		go(Frag_HealthSportlevel.class);
		assertEquals("20", answers.getActlevel());
		swipe(R.id.plan_choose_sportlevel_switchimage);
		// One swipe takes the activity level from "20" to "30". Going back later must keep both
		// the level and its title.
		assertEquals("30", answers.getActlevel());
		go(Frag_HealthGoal.class);
		click(health, R.id.app_left);
		page(Frag_HealthSportlevel.class);
		assertEquals(health.getString(R.string.dialog_sportslevel_lv2), text(R.id.sportlevelTextTitle));
		assertEquals("30", answers.getActlevel());

		go(Frag_HealthGoal.class);
		// the weight scale places its labels by the screen's width, so it spans the screen
		assertEquals(screenWidth(), health.findViewById(R.id.goal_weightScaleView).getWidth());
		// healthy 18.5..23.9 at 165 cm: 50.4..65.1 kg; the wheel runs 47.9..79, its middle rounded is 63
		assertEquals("50.4kg-65.1kg", text(R.id.goal_weight_scope));
		assertEquals(63f, answers.getWeighttarget(), 0);
		drag(R.id.health_goal_tuneWheel, -30);
		// Dragging −30 ticks (rightward) lowers the target by 3 kg, from 63 to 60.
		assertEquals(60f, answers.getWeighttarget(), 0.01);

		go(Frag_HealthParts.class);
		click(health, R.id.health_parts_img3);
		click(health, R.id.health_parts_img1);
		click(health, R.id.health_parts_img5);
		assertEquals("最多只能选择两个部位", toast());
		// The third part is refused. Parts 1 and 3, tapped in the order 3 then 1, are stored in
		// ascending order as "10,30", and part 5's mark stays hidden.
		assertEquals("10,30", answers.getLosepart());
		assertEquals(View.INVISIBLE, health.findViewById(R.id.health_parts_tog5).getVisibility());

		click(health, R.id.app_left);
		page(Frag_HealthGoal.class);
		// Back from the parts page lands on Goal, indicator 5, with the target kept.
		assertEquals(5, selectedDot());
		assertEquals(60f, answers.getWeighttarget(), 0.01);
		go(Frag_HealthParts.class);
		assertEquals(View.VISIBLE, health.findViewById(R.id.health_parts_tog1).getVisibility());
		assertEquals(View.VISIBLE, health.findViewById(R.id.health_parts_tog3).getVisibility());
		assertEquals("10,30", answers.getLosepart());
		go(Frag_HealthCycle.class);
		assertEquals(7, selectedDot());
	}

	@Test
	public void birthdayKeepsTheOldestYearAndTheMonthsLengthAfterGoingBack() throws Exception {
		start();
		go(Frag_HealthBirthday.class);
		// Scrolling the year picker 60 rows up selects the year 60 years before now. Tapping 3
		// rows under the month gives April, with day 1.
		scroll(R.id.health_birthday_year, -60);
		tap(R.id.health_birthday_month, 3);
		go(Frag_HealthHeight.class);
		String april = (Year.now().getValue() - 60) + "-04-01";
		assertEquals(april, health.userInfoBean.getBirthday());
		click(health, R.id.app_left);
		page(Frag_HealthBirthday.class);
		// April has 30 days, and the length must survive going back to the page.
		assertEquals(30, ((PickerView) health.findViewById(R.id.health_birthday_day)).getSize());
		go(Frag_HealthHeight.class);
		assertEquals(april, health.userInfoBean.getBirthday());
	}

	@Test
	public void questionnaireGoesOnAfterTheScreenIsRecreated() throws Exception {
		start();
		swipe(R.id.plan_choose_sex_switchimage);
		go(Frag_HealthBirthday.class);
		go(Frag_HealthHeight.class);
		// as on a rotation
		health = (HealthActivity) screens.get(screens.size() - 1).recreate().get();
		page(Frag_HealthHeight.class);
		// The recreated screen still shows Height, indicator 2, and keeps the gender answered
		// before the rotation.
		assertEquals(2, selectedDot());
		go(Frag_HealthWeight.class);
		assertEquals(3, selectedDot());
		assertEquals("20", health.userInfoBean.getGender());
		click(health, R.id.app_left);
		page(Frag_HealthHeight.class);
	}

	@Test
	public void weightFlungPastTheTopIsTheTopWeight() throws Exception {
		start();
		go(Frag_HealthBirthday.class);
		go(Frag_HealthHeight.class);
		go(Frag_HealthWeight.class);
		View wheel = health.findViewById(R.id.activity_health_weight_tuneWheel);
		long t = SystemClock.uptimeMillis();
		// Unlike `touch()`, this moves 400 px in 20 ms, a leftward fling that raises the weight.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 10, 0));
		// Sixty rounds of idling and drawing let the fling's scroll run out. Drawing is needed
		// because the wheel advances as it is drawn.
		for (int i = 0; i < 60; i++) {
			idle();
			RecordPages.drawn(health.getWindow().getDecorView()); // a frame, as the phone draws
		}
		// However far the fling goes, the weight stops at the wheel's top of 110 kg.
		assertEquals(110f, health.userInfoBean.getCurrweight(), 0);
	}

	@Test
	public void questionnaireRunsWhereTheDecimalSeparatorIsAComma() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			toCycle();
			click(health, R.id.app_right);
			waitFor("the report", () -> current() instanceof Frag_HealthReport);
			// In a German locale the BMI still shows with a dot: 65 / 1.7² ≈ 22.49, which rounds
			// to 22.5.
			assertEquals("22.5", text(R.id.body_params_bmi));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void nextOnlyWarnsOfflineOrOutsideTheBmiBand() throws Exception {
		start();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, next only shows the offline toast and stays on Sex at indicator
		// 0. The saved network info is put back afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(health, R.id.app_right);
		assertEquals("网络不可用，请检查网络设置", toast());
		page(Frag_HealthSex.class);
		assertEquals(0, selectedDot());
		shadowOf(cm).setActiveNetworkInfo(online);

		go(Frag_HealthBirthday.class);
		go(Frag_HealthHeight.class);
		// The height goes down by 30 cm and the weight up by 45 kg. This pushes the BMI on the
		// goal page outside the band the service accepts.
		drag(R.id.activity_health_height_tuneWheel, -30);
		go(Frag_HealthWeight.class);
		drag(R.id.activity_health_weight_tuneWheel, 450);
		go(Frag_HealthSportlevel.class);
		go(Frag_HealthGoal.class);
		assertEquals("56.1", text(R.id.health_goal_bmi));
		assertEquals(View.VISIBLE, health.findViewById(R.id.health_goal_bmi_no_server_panel).getVisibility());
		assertEquals(View.GONE, health.findViewById(R.id.health_goal_bmi_yes_server_panel).getVisibility());
		click(health, R.id.app_right);
		assertEquals("您的体重指数过高，不在我们产品及服务范围之内。", toast());
		// With a BMI outside the band, next shows the too-high toast and leaves the user on the
		// goal page.
		page(Frag_HealthGoal.class);
	}

	@Test
	public void intensityShowsServerMonthsAndSetsCycleAndDegree() throws Exception {
		toCycle();
		// 65 -> 58 kg: 7 kg at 2, 3 and 4 kg a month
		assertEquals("4", cardText(0));
		// Each card's month count is the 7 kg rounded up at its rate: 7 / 4 → 2, 7 / 3 → 3 and 7 /
		// 2 → 4.
		assertEquals("3", cardText(1));
		assertEquals("2", cardText(2));
		assertEquals("轻松模式", text(R.id.health_cycle_text_title));
		assertEquals(2, health.userInfoBean.getPlancycle());

		// Each swipe moves to the next card and lowers `plancycle` by one: easy is 2, standard 1
		// and challenge 0.
		swipe(R.id.health_cycle_switch);
		assertEquals("标准模式", text(R.id.health_cycle_text_title));
		assertEquals(1, health.userInfoBean.getPlancycle());
		swipe(R.id.health_cycle_switch);
		assertEquals("挑战模式", text(R.id.health_cycle_text_title));
		assertEquals(0, health.userInfoBean.getPlancycle());
	}

	@Test
	public void reportComesWhenTheUserLeftDuringTheSubmit() throws Exception {
		toCycle();
		ActivityController<?> screen = screens.get(screens.size() - 1);
		// Next is tapped without `click()`, so the screen is paused and stopped while the submit
		// is still in flight, and the report must still replace the page.
		health.findViewById(R.id.app_right).performClick();
		screen.pause().stop();
		waitFor("the report", () -> current() instanceof Frag_HealthReport);
		screen.restart().start().resume();
		idle();
		assertEquals("22.5", text(R.id.body_params_bmi));
	}

	@Test
	public void submitShowsTheReportAndLeadsToMain() throws Exception {
		toCycle();
		click(health, R.id.app_right);
		waitFor("the report", () -> current() instanceof Frag_HealthReport);

		JsonObject stored = backend.profile(MOBILE);
		assertEquals("10", stored.get("sex").getAsString());
		assertEquals(170, stored.get("height").getAsInt());
		// The profile holds the `toCycle` defaults: male, 170 cm and a 58 kg target, with
		// `loseLevel` 2 from the easy card.
		assertEquals(58f, stored.get("targetWeight").getAsFloat(), 0);
		assertEquals(2, stored.get("loseLevel").getAsInt());

		assertEquals("22.5", text(R.id.body_params_bmi));
		assertEquals("正常", text(R.id.body_params_bmi_fat));
		assertEquals("25", text(R.id.body_params_age));
		assertEquals("170", text(R.id.body_params_height));
		assertEquals("65.0", text(R.id.body_params_weight));
		assertEquals("瘦身周期：4个月", text(R.id.shoushenzhouqi));
		assertEquals(screenWidth(), health.findViewById(R.id.weightScaleView1).getWidth());
		// BMR 10*65 + 6.25*170 - 5*25 + 5 = 1592.5, times 1.375; 7 kg in 4 months, 70% of it by eating less
		assertEquals("1875", text(R.id.report_eat_energy));
		// 1592.5 × 1.375 ≈ 2189.7 kcal, less the 1875 eaten, leaves 314.7 for food, which is 70%
		// of the daily deficit. The other 30/70 of it is 134.9 → 135 kcal of sport.
		assertEquals("135", text(R.id.report_sports_energy));
		// 1875 is split 30/40/30 across the meals: 562.5 rounds to 563 and 750 is exact.
		assertEquals("563", text(R.id.report_breakfirst_energy));
		assertEquals("750", text(R.id.report_lunch_energy));
		assertEquals("563", text(R.id.report_dinner_energy));
		LinearLayout nutrients = health.findViewById(R.id.report_loseweight_nur_comps);
		assertEquals(11, nutrients.getChildCount());
		assertEquals("1875.0大卡", ((TextView) nutrients.getChildAt(0).findViewById(R.id.data_value)).getText().toString());

		// The user data is reloaded from storage to prove that the submit also saved the new
		// height locally.
		UserManager.getManager(app).initUserData();
		assertEquals(170, UserManager.userInfo.getHeight());
		// Back on the report finishes `HealthActivity` and starts `MainActivity`. A fresh launch
		// through the splash screen must then also reach the main screen.
		click(health, R.id.app_left);
		assertTrue(health.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		launch(SplashActivity.class);
		next(MainActivity.class);
	}

	// ------------------------------------------------------------------ helpers

	private void start() throws Exception {
		// The app config is built before sign-in so that the signed-in user and the launched
		// activity see it.
		new LsAppConfig(app);
		signIn(MOBILE);
		health = launch(HealthActivity.class);
		page(Frag_HealthSex.class);
	}

	/** Male, 170 cm, 65 kg, target 58 kg, no parts: the defaults up to the intensity page. */
	private void toCycle() throws Exception {
		start();
		for (Class<?> c : new Class<?>[]{Frag_HealthBirthday.class, Frag_HealthHeight.class, Frag_HealthWeight.class,
				Frag_HealthSportlevel.class, Frag_HealthGoal.class, Frag_HealthParts.class, Frag_HealthCycle.class}) {
			go(c);
		}
		waitFor("the months", () -> "轻松模式".equals(text(R.id.health_cycle_text_title)));
	}

	private Fragment current() {
		// The current page is whichever fragment occupies `health_root_view`. The assertions in
		// `page()` and `go()` compare its exact class.
		return health.getSupportFragmentManager().findFragmentById(R.id.health_root_view);
	}

	private void page(Class<?> c) {
		assertEquals(c, current().getClass());
	}

	private void go(Class<?> c) {
		click(health, R.id.app_right);
		page(c);
	}

	private String text(int id) {
		return ((TextView) health.findViewById(id)).getText().toString();
	}

	private int screenWidth() {
		return health.getResources().getDisplayMetrics().widthPixels;
	}

	private int selectedDot() {
		// Returns the index of the first selected indicator dot, or −1 if none is selected.
		ViewGroup dots = health.findViewById(R.id.viewpage_indicator);
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (dots.getChildAt(i).isSelected()) return i;
		}
		return -1;
	}

	private String cardText(int i) throws Exception {
		ViewGroup cards = health.findViewById(R.id.health_cycle_switch);
		// The card's title has no accessor, so the private `textTitle` field of `Image3DView` is
		// read by reflection.
		Field f = Image3DView.class.getDeclaredField("textTitle");
		f.setAccessible(true);
		return (String) f.get(cards.getChildAt(i));
	}

	/** A finger drawn from x0 to x1 (or y0 to y1), slowly enough that nothing flings. */
	private void touch(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// The move and the lift come 1 s apart, so the gesture's speed stays too low for a fling.
		// The views react to the drag distance alone.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x1, y1, 0));
		idle();
	}

	/** Swipes the image switch one image on. */
	private void swipe(int id) {
		ViewGroup v = health.findViewById(id);
		// One step is a child's width plus 20 px. Dragging left by that much from 2 × step moves
		// the switch on by exactly one image.
		float step = v.getChildAt(0).getWidth() + 20;
		touch(v, 2 * step, 10, step, 10);
	}

	/** Turns a tune wheel by the given number of ticks (dragging left raises it). */
	private void drag(int id, int ticks) {
		// One tick is 10 dp in pixels. Starting at x = 5000 leaves room for wide drags either way,
		// and positive ticks move the finger left.
		float px = 10 * health.getResources().getDisplayMetrics().density;
		touch(health.findViewById(id), 5000, 10, 5000 - ticks * px, 10);
	}

	/** Drags a picker the given number of rows on. */
	private void scroll(int id, int rows) {
		View v = health.findViewById(id);
		// A picker row is a fifth of the view's height. The drag starts at the bottom edge and
		// moves up by the given number of rows.
		touch(v, 10, v.getHeight() - 1, 10, v.getHeight() - 1 - rows * v.getHeight() / 5f);
	}

	/** Taps a picker's item the given number of rows under (over, if negative) the selected one. */
	private void tap(int id, int rows) {
		View v = health.findViewById(id);
		// Putting the finger down and lifting it at the same point, `rows` row-heights from the
		// centre, makes a tap on that row.
		float y = v.getHeight() / 2f + rows * v.getHeight() / 5f;
		touch(v, 10, y, 10, y);
	}
}
