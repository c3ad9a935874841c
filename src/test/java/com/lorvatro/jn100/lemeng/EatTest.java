/*
 * Drives the whole meal flow of the lunch-box screen under Robolectric. It runs from the Home eat
 * button through choosing dishes, the server's allocation, filling and eating, to the upload of
 * the eaten grams. The `box` test device is weighed through `serve()`, and each test waits for
 * `EatActivity.boxDishList` to show those weights before it acts, because the readings arrive
 * asynchronously. `chooseAndAllot` must run before filling, and `eatingOverTarget` before any
 * eating step. The end of each meal is checked on the server's diet records via `storedGrams()`
 * and on the box's recorded lights.
 */
package com.lorvatro.jn100.lemeng;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.jn100.lemeng.activity.EatActivity;
import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.dialog.LsDishAddDialog;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.fragment.dish.Frag_Search;
import com.lorvatro.jn100.lemeng.fragment.eat.Frag_EatChoose;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.view.boxview.BoxDish;
import com.lorvatro.view.boxview.BoxGroupView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting a meal from Home and eating it with the lunch box. */
public class EatTest extends BoxHarness {

	/** The page shown under the tag. */
	private View page(EatActivity eat, String tag) {
		return eat.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Taps the empty compartment and takes the k-th recommended dish from the search page. */
	private void putDish(EatActivity eat, int compartment, int k) {
		// Each lookup goes through the fragment's own view, so the search page and the choosing
		// page can both be attached at once without their ids clashing.
		BoxGroupView box = page(eat, EatActivity.FRAG_CHOOSE_TAG).findViewById(R.id.boxGroupView);
		box.getBoxItems()[compartment].performClick();
		idle();
		ListView list = page(eat, EatActivity.FRAG_OTHER_TAG).findViewById(R.id.search01_list_tuijian);
		// The adapter must hold more than 2 + k rows before row 1 + k is clicked. For k = 1 that
		// means at least 4 rows, and row 2 is clicked.
		waitFor("the recommended dishes", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2 + k);
		list.performItemClick(null, 1 + k, 0);
		// A one-slot array lets the lambda below store the dialog it found, since a captured local
		// must be effectively final.
		Dialog[] add = new Dialog[1];
		waitFor("the dish", () -> (add[0] = ShadowDialog.getLatestDialog()) instanceof LsDishAddDialog && add[0].isShowing());
		add[0].findViewById(R.id.dialog_dish_add_btn).performClick();
		idle();
		// Waiting for the dish in the box model means the next `putDish` call starts from a page
		// that has already settled.
		waitFor("the dish in its compartment", () -> box.getBoxDishList()[compartment] != null);
	}

	/** Two dishes into the first two compartments, and their smart allocation. */
	private void chooseAndAllot(EatActivity eat) {
		putDish(eat, 0, 0);
		putDish(eat, 1, 1);
		click(eat, R.id.frag_eat_choose_startdish);
		// The allocation page exists only once the server's split has come back, so the tests
		// check for its effect text view.
		waitFor("the smart allocation", () -> eat.findViewById(R.id.frag_eat_allot_ssxg) != null);
	}

	/** The box's load by compartment; the app reads its channels 2, 3, 1, 0 as compartments 0 to 3. */
	private void serve(int c0, int c1) {
		// Compartment 0 is channel 2 and compartment 1 is channel 3, so `c0` and `c1` go in the
		// last two arguments and the other two compartments stay empty.
		box.weigh(0, 0, c0, c1);
	}

	private void waitForWeights(EatActivity eat, int c0, int c1) {
		// Weights are compared exactly, so a caller must pass the same grams it served.
		waitFor("the weights", () -> eat.boxDishList[0].getCurrWeight() == c0 && eat.boxDishList[1].getCurrWeight() == c1);
	}

	private int energy(EatActivity eat) {
		return Integer.parseInt(((TextView) eat.findViewById(R.id.frag_eat_ing_energy_value)).getText().toString());
	}

	/** The grams of each dish in the meals stored on the server, all recorded as eaten from the box. */
	private Map<Integer, Integer> storedGrams() {
		Map<Integer, Integer> grams = new HashMap<>();
		for (JsonElement d : backend.records(MOBILE, "diet")) {
			// Type 2 is asserted for every record, so a record of any other type fails the test. A
			// repeated dish id would overwrite the earlier grams in the map.
			assertEquals(2, d.getAsJsonObject().get("type").getAsInt());
			grams.put(d.getAsJsonObject().get("dish").getAsInt(), d.getAsJsonObject().get("grams").getAsInt());
		}
		return grams;
	}

	@Test
	public void mealFromChoosingToUpload() throws Exception {
		plannedUser(true);
		MainActivity main = startApp();
		click(main, R.id.frag_home_eat_btn);
		EatActivity eat = next(EatActivity.class);
		assertTrue(box.connected());
		chooseAndAllot(eat);
		BoxDish first = eat.boxDishList[0], second = eat.boxDishList[1];
		// The same split is requested again with the screen's meal type and dish ids, so the test
		// compares against whatever the server answers rather than fixed numbers.
		JsonObject split = new Gson().fromJson(post("the split", RequestCommand.REQUEST_DISH_EVALUATION,
				"meal_type", eat.curType + "", "dish_ids", first.getDishId() + "," + second.getDishId()), JsonObject.class);
		JsonArray weights = split.getAsJsonArray("dishes");
		assertEquals(weights.get(0).getAsJsonObject().get("weight").getAsInt(), first.getCateringWeight());
		assertEquals(weights.get(1).getAsJsonObject().get("weight").getAsInt(), second.getCateringWeight());
		assertEquals(split.get("effect").getAsFloat() + "/10",
				((TextView) eat.findViewById(R.id.frag_eat_allot_ssxg)).getText().toString());
		int target = first.getCateringWeight();

		click(eat, R.id.frag_eat_allot_startfill);
		click(eat, R.id.frag_eat_fill_starteat);
		// Before anything is served, starting to eat is refused with the under-10 g toast.
		assertEquals("饭盒盛入不能重量小于10g", toast());
		serve(target + 40, 120);
		waitForWeights(eat, target + 40, 120);
		click(eat, R.id.frag_eat_fill_starteat);

		// the first compartment emptied past its target: its light, sent until the box acks
		serve(0, 100);
		waitForWeights(eat, 0, 100);
		// Worked numbers: compartment 0 went from target + 40 to 0 and compartment 1 from 120 to
		// 100, so the eaten energy is (target + 40) × energy₀ + 20 × energy₁. Each term is
		// truncated to int separately.
		int eaten = (int) ((target + 40) * first.getDishEnergy()) + (int) (20 * second.getDishEnergy());
		waitFor("the energy eaten", () -> energy(eat) == eaten);
		// The condition holds only when the number of lights the box received stays the same
		// across a real 700 ms pause with the looper idled. A light that is still being resent
		// would keep that number growing.
		waitFor("the light acked", () -> {
			int n = box.lights().size();
			try {
				Thread.sleep(700);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
			return n > 0 && box.lights().size() == n;
		});
		assertEquals(1, (int) box.lights().get(0));

		// more food into the second compartment mid-meal, then eaten down to 50 g
		click(eat, R.id.frag_eat_ing_add);
		// back on the adding page returns to the meal
		eat.onBackPressed();
		idle();
		// Going back from the adding page must land on the eating page, which is the one that
		// holds the energy value.
		assertNotNull(page(eat, EatActivity.FRAG_OTHER_TAG).findViewById(R.id.frag_eat_ing_energy_value));
		click(eat, R.id.frag_eat_ing_add);
		serve(0, 180);
		waitForWeights(eat, 0, 180);
		click(eat, R.id.frag_eat_fill_starteat);
		serve(0, 50);
		waitForWeights(eat, 0, 50);

		assertEquals(View.GONE, main.findViewById(R.id.frag_home_eat_report).getVisibility());
		click(eat, R.id.frag_eat_ing_end);
		waitFor("the upload", () -> "用餐记录上传成功！".equals(toast()));
		waitFor("the meal's end", eat::isDestroyed);
		waitFor("Home's meal report", () -> main.findViewById(R.id.frag_home_eat_report).getVisibility() == View.VISIBLE);
		assertFalse(box.connected());
		Map<Integer, Integer> grams = storedGrams();
		assertEquals(2, grams.size());
		assertEquals(target + 40, (int) grams.get(first.getDishId()));
		// The second dish adds up to 20 g from the first stretch plus 180 − 50 = 130 g after the
		// refill.
		assertEquals(20 + 130, (int) grams.get(second.getDishId()));
	}

	@Test
	public void turningThePhoneKeepsTheOneChoosingPage() throws Exception {
		plannedUser(true);
		MainActivity main = startApp();
		click(main, R.id.frag_home_eat_btn);
		next(EatActivity.class);
		// `recreate()` returns a new `EatActivity` instance, so the test takes it from the
		// controller and adds it to `started` itself.
		ActivityController<?> screen = screens.get(screens.size() - 1);
		screen.recreate();
		EatActivity eat = (EatActivity) screen.get();
		started.add(eat);
		putDish(eat, 0, 0);
		// After the recreation exactly one choosing fragment may be attached, even though a dish
		// was put in afterwards.
		assertEquals(1, eat.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof Frag_EatChoose).count());
	}

	@Test
	public void aLightTheBoxNeverAckedStopsWithTheMeal() throws Exception {
		plannedUser(true);
		MainActivity main = startApp();
		click(main, R.id.frag_home_eat_btn);
		EatActivity eat = next(EatActivity.class);
		int target = eatingOverTarget(eat);
		// the box goes off right as the emptied compartment starts its light, before the order reaches it
		serve(0, 0);
		// The main looper runs one task at a time. This lets the box be switched off the moment
		// compartment 0 reads 0, before a queued light order can be handled.
		while (eat.boxDishList[0].getCurrWeight() != 0) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		box.switchOff();
		prompt("设备连接断开").noBtn.performClick();
		waitFor("the meal's end", eat::isDestroyed);
		long sent = lightOrders();
		Thread.sleep(1000);
		idle();
		// One more `ALARMLIGHT` broadcast is tolerated for an order already under way when the
		// meal ended. Any steady resending would exceed it within the second of sleep.
		assertTrue(lightOrders() <= sent + 1);
		assertTrue(box.lights().isEmpty());
	}

	/** Chooses and allots, fills the first compartment 40 g over its target and starts eating; returns the target. */
	private int eatingOverTarget(EatActivity eat) {
		chooseAndAllot(eat);
		int target = eat.boxDishList[0].getCateringWeight();
		click(eat, R.id.frag_eat_allot_startfill);
		serve(target + 40, 0);
		waitForWeights(eat, target + 40, 0);
		click(eat, R.id.frag_eat_fill_starteat);
		return target;
	}

	private long lightOrders() {
		// Counts every broadcast with the alarm-light action that the application has sent so far.
		// The count only grows, so callers compare two readings.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> LSBleAction.ALARMLIGHT.getName().equals(i.getAction())).count();
	}

	@Test
	public void homeNeedsABoundBoxAndWaitsBetweenTaps() throws Exception {
		plannedUser(false);
		MainActivity main = startApp();
		click(main, R.id.frag_home_eat_btn);
		assertEquals("没有绑定设备", toast());
		click(main, R.id.frag_home_eat_btn);
		// A second tap within 3 s gets the repeat-tap toast instead of the bound-device check.
		// After the looper idles 3 s, the check runs again.
		assertEquals("请不要重复点击，3秒后再试！", toast());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		click(main, R.id.frag_home_eat_btn);
		assertEquals("没有绑定设备", toast());
		assertFalse(box.connected());
	}

	@Test
	public void homeOffersRetryOrManualRecordWhenNoBoxAnswers() throws Exception {
		plannedUser(true);
		MainActivity main = startApp();
		box.switchOff();
		click(main, R.id.frag_home_eat_btn);
		// Declining the device-not-found prompt opens the search page on the main screen.
		prompt("未搜索到设备").noBtn.performClick();
		idle();
		assertTrue(main.getCurFrag() instanceof Frag_Search);

		click(main, R.id.app_left);
		// Idling 3 s clears the repeat-tap guard, so the next tap reaches the device search again.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		click(main, R.id.frag_home_eat_btn);
		LsJudgeDialog retry = prompt("未搜索到设备");
		box.switchOn();
		retry.yesBtn.performClick();
		next(EatActivity.class);
		assertTrue(box.connected());
	}

	@Test
	public void reconnectingDuringAMealKeepsTheOneMealScreen() throws Exception {
		plannedUser(true);
		MainActivity main = startApp();
		click(main, R.id.frag_home_eat_btn);
		EatActivity eat = next(EatActivity.class);
		box.switchOff();
		LsJudgeDialog off = prompt("蓝牙连接失败");
		box.switchOn();
		off.yesBtn.performClick();
		// The reconnect must hand back the very same `EatActivity` instance, not open a second
		// meal screen.
		assertSame(eat, next(EatActivity.class));
		assertTrue(box.connected());
	}

	@Test
	public void noLightWhenSwitchedOffAndTheBoxGoingOffEndsTheMeal() throws Exception {
		plannedUser(true);
		MainActivity main = startApp();
		// The `frag_mydevice_over_warn` switch is flipped before the meal. The test then expects
		// that no light order ever reaches the box.
		flipOnMyDevice(main, R.id.frag_mydevice_over_warn);
		click(main, R.id.frag_home_eat_btn);
		EatActivity eat = next(EatActivity.class);
		int target = eatingOverTarget(eat);
		serve(0, 0);
		waitForWeights(eat, 0, 0);
		// Only compartment 0 was served (target + 40 g) and then emptied, so it alone makes up the
		// eaten energy.
		int eaten = (int) ((target + 40) * eat.boxDishList[0].getDishEnergy());
		waitFor("the energy eaten", () -> energy(eat) == eaten);

		box.switchOff();
		prompt("设备连接断开").noBtn.performClick();
		waitFor("the upload", () -> "用餐记录上传成功！".equals(toast()));
		waitFor("the meal's end", eat::isDestroyed);
		assertTrue(box.lights().isEmpty());
		assertEquals(target + 40, (int) storedGrams().get(eat.boxDishList[0].getDishId()));
	}
}
