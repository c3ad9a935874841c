/*
 * Robolectric tests of the records screen, driven through the RecordPages helpers. Each test opens
 * the tab, where openTab(true) gives the 测试 variant whose views are looked up only after waitFor
 * sees its ViewPager. It then seeds a day with seedDay or posts records, turns month pages with
 * swipe, and asserts on panel rows, texts, toasts, shown dialogs and the drawing operations a view
 * records. Rows read as "name|amount|energy" and drawing operations as strings such as "text:15"
 * or "circle:5.0", which marked, xLabels and count pick apart. The default time zone is JVM-wide
 * state, so it is saved per instance and put back after every test.
 */
package com.lorvatro.jn100.lemeng;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelix.core.fragment.FragMain;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.jn100.lemeng.dialog.LsDishAddDialog;
import com.lorvatro.jn100.lemeng.dialog.LsGirthDiaolog;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.dialog.LsNumInputDialog;
import com.lorvatro.jn100.lemeng.fragment.dish.Frag_Search;
import com.lorvatro.jn100.lemeng.fragment.record.Frag_WeightChart;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.view.CalendarView;
import com.lorvatro.view.TuneWheel;
import com.lorvatro.view.lscalendar.LsCalendarCell;
import com.lorvatro.view.lscalendar.LsCalendarRow;
import com.lorvatro.view.lscalendar.LsCalendarView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The records tab 记录 (and the hidden 测试 tab): month calendar and day log, edits and deletes,
 * weight and girths, the rules on days and meal hours, the weight chart.
 */
public class RecordTest extends RecordPages {

	/**
	 * Captured when JUnit builds the instance for a test, so it holds the zone in force before
	 * that test. futureDaysAndTodaysDinnerBeforeItsHourAreRefused moves the default, and without
	 * the restore every later test in the JVM would work out today's date in that shifted zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The days a calendar page marks (a dot drawn before the day's number). */
	static List<Integer> marked(CalendarView cal) {
		// A day counts only when a "text:" operation comes right after a "circle:" one, and
		// substring(5) drops the "text:" prefix. For ["text:14", "circle:5.0", "text:15",
		// "text:16"] the result is [15], and a non-numeric text right after a circle would throw
		// NumberFormatException.
		List<String> ops = drawn(cal);
		List<Integer> days = new ArrayList<>();
		for (int i = 1; i < ops.size(); i++)
			if (ops.get(i).startsWith("text:") && ops.get(i - 1).startsWith("circle:"))
				days.add(Integer.parseInt(ops.get(i).substring(5)));
		return days;
	}

	@Test
	public void calendarMarksRecordedDaysAndShowsTheTappedDay() throws Exception {
		Calendar c = lastMonth15();
		View page = openTab(false).getView();
		seedDay(c);
		swipe(page, R.id.frag_records_lscalendar_viewpage_test, -1, c);
		CalendarView cal = monthPage(page, c);
		// Only day 15 carries a dot, so the seeded records land on that one day and no other day
		// of the month is marked.
		assertEquals(Collections.singletonList(15), marked(cal));

		tapDay(cal, 15);
		// The supper total is the sum of its rows, 4695 + 90 = 4785, while a meal with no rows
		// shows an empty energy text rather than 0.
		assertEquals(Arrays.asList("红烧肉|999克|4695大卡", "清炒西兰花|200克|90大卡"), rows(page, R.id.frag_record_supper_panel));
		assertEquals("4785大卡", text(page, R.id.frag_record_supper_energy));
		assertEquals("", text(page, R.id.frag_record_breakfirst_energy));
		assertEquals("69.5kg", text(page, R.id.frag_record_weight));
		assertEquals(Collections.singletonList("腰围||82厘米"), rows(page, R.id.frag_record_weidu_panel));
		assertEquals(Collections.singletonList("散步|30分钟|90大卡"), rows(page, R.id.frag_record_sport_panel));
		// more eaten than allowed: the excess under the "out" label; sport still to do
		int allowed = plan.getAsJsonObject("energyInfo").get("allowIntake").getAsInt();
		int sport = plan.getAsJsonObject("energyInfo").get("sportCost").getAsInt();
		// Each label is read as description plus number: with an allowIntake of 1800 the first
		// would read 已超出摄入2985, and the second takes the walk's 90 off sportCost.
		assertEquals("已超出摄入" + (4785 - allowed), text(page, R.id.record_eat_energy_dsc) + text(page, R.id.record_eat_energy));
		assertEquals("还需消耗" + (sport - 90), text(page, R.id.record_sports_energy_dsc) + text(page, R.id.record_sports_energy));
	}

	@Test
	public void recordedDishIsEditedAndRecordsAreDeletedAfterConfirming() throws Exception {
		View page = openTab(false).getView();
		seedDay(lastMonth15());
		tapLastMonth15(page);

		// Row 1 of the supper panel is the broccoli at 200 g, and the dialog's weight field shows
		// that value before any change.
		tap(row(page, R.id.frag_record_supper_panel, 1));
		LsDishAddDialog edit = dialog(LsDishAddDialog.class);
		assertEquals("200", text(edit.getWindow().getDecorView(), R.id.dialog_dish_add_weight_value));
		tap(edit.findViewById(R.id.dialog_dish_add_btn_change_value));
		enter("300");
		tap(edit.findViewById(R.id.app_left));
		// Energy scales with weight: 90 kcal for 200 g is 0.45 per gram, so 300 g shows 135.
		assertEquals("清炒西兰花|300克|135大卡", rows(page, R.id.frag_record_supper_panel).get(1));

		// cancelled: nothing goes
		tap(row(page, R.id.frag_record_supper_panel, 0).findViewById(R.id.item_record_dish_del));
		tap(dialog(LsJudgeDialog.class).findViewById(R.id.dialog_judge_cancel));
		assertEquals(2, rows(page, R.id.frag_record_supper_panel).size());

		tap(row(page, R.id.frag_record_supper_panel, 0).findViewById(R.id.item_record_dish_del));
		LsJudgeDialog confirm = dialog(LsJudgeDialog.class);
		assertEquals("删除饮食记录", text(confirm.getWindow().getDecorView(), R.id.dialog_judge_title));
		tap(confirm.findViewById(R.id.dialog_judge_confirm));
		assertEquals("删除成功", toast());
		// The broccoli row still reads 300克 after the other row goes, so the delete removed only
		// 红烧肉 and the edit stayed.
		assertEquals(Collections.singletonList("清炒西兰花|300克|135大卡"), rows(page, R.id.frag_record_supper_panel));

		tap(row(page, R.id.frag_record_sport_panel, 0).findViewById(R.id.item_record_dish_del));
		tap(dialog(LsJudgeDialog.class).findViewById(R.id.dialog_judge_confirm));
		assertTrue(rows(page, R.id.frag_record_sport_panel).isEmpty());

		tap(row(page, R.id.frag_record_weidu_panel, 0).findViewById(R.id.item_record_dish_del));
		LsJudgeDialog girth = dialog(LsJudgeDialog.class);
		assertEquals("删除围度记录", text(girth.getWindow().getDecorView(), R.id.dialog_judge_title));
		tap(girth.findViewById(R.id.dialog_judge_confirm));
		assertTrue(rows(page, R.id.frag_record_weidu_panel).isEmpty());
		// Deleting the girth leaves the weight alone. The backend holds no sport records for
		// MOBILE, so the sport delete reached the server and not only the panel.
		assertEquals("69.5kg", text(page, R.id.frag_record_weight));
		assertEquals(0, backend.records(MOBILE, "sport").size());
	}

	@Test
	public void weightInItsRangeReachesTheTargetAndGirthsAreSaved() throws Exception {
		View page = openTab(false).getView();
		tap(R.id.frag_record_weight);
		LsNumInputDialog pad = enter("120");
		// 120 lies outside the open range (30.0, 110.0), so the toast names the range and the pad
		// stays open for another value.
		assertEquals("取值范围不合理，应该在（30.0,110.0）之间", toast());
		assertTrue(pad.isShowing());
		// num_negative is pressed once for each of the three characters of "120" before "66" is
		// entered into the same pad.
		for (int i = 0; i < 3; i++) pad.findViewById(R.id.num_negative).performClick();
		enter("66");
		assertEquals("记录成功", toast());
		assertEquals("66.0kg", text(page, R.id.frag_record_weight));
		// 66 opens no LsJudgeDialog while 64.5 does, so the target lies between the two;
		// confirming that dialog moves on to HealthActivity.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof LsJudgeDialog);
		tap(R.id.frag_record_weight);
		enter("64.5");
		assertEquals("64.5kg", text(page, R.id.frag_record_weight));
		LsJudgeDialog reached = dialog(LsJudgeDialog.class);
		assertEquals("目标体重已达成", text(reached.getWindow().getDecorView(), R.id.dialog_judge_title));
		tap(reached.findViewById(R.id.dialog_judge_confirm));
		next(HealthActivity.class);

		tap(R.id.frag_record_weidu);
		LsGirthDiaolog girths = dialog(LsGirthDiaolog.class);
		TuneWheel wheel = girths.findViewById(R.id.dialog_girth);
		wheel.setDefaultValue(80); // as the wheel turned: 腰围, the row first chosen
		// Tapping child 2, the 臀围 row, switches the wheel to that girth, and the 80 set for 腰围 is
		// still saved when app_left closes the sheet.
		tap(((ViewGroup) girths.findViewById(R.id.dialog_girth_panel)).getChildAt(2));
		wheel.setDefaultValue(95); // 臀围
		tap(girths.findViewById(R.id.app_left));
		assertFalse(girths.isShowing());
		assertEquals(Arrays.asList("腰围||80厘米", "臀围||95厘米"), rows(page, R.id.frag_record_weidu_panel));

		// a girth's row opens the sheet on it; a value cleared there goes
		tap(row(page, R.id.frag_record_weidu_panel, 1));
		girths = dialog(LsGirthDiaolog.class);
		// Opened from row 1, the sheet starts on that girth's stored 95.
		assertEquals("95", text(girths.getWindow().getDecorView(), R.id.dialog_girth_value));
		ViewGroup panel = girths.findViewById(R.id.dialog_girth_panel);
		// Child 0 of the sheet's panel is 腰围, and its delete control drops that girth, so saving
		// leaves only the 臀围 row with its new 97.
		tap(panel.getChildAt(0).findViewById(R.id.item_dialog_girth_del));
		((TuneWheel) girths.findViewById(R.id.dialog_girth)).setDefaultValue(97);
		tap(girths.findViewById(R.id.app_left));
		assertEquals(Collections.singletonList("臀围||97厘米"), rows(page, R.id.frag_record_weidu_panel));

		// a row cleared in the sheet, chosen again, starts the wheel at its middle
		tap(R.id.frag_record_weidu);
		girths = dialog(LsGirthDiaolog.class);
		panel = girths.findViewById(R.id.dialog_girth_panel);
		tap(panel.getChildAt(0).findViewById(R.id.item_dialog_girth_del));
		tap(panel.getChildAt(0));
		assertEquals("75", text(girths.getWindow().getDecorView(), R.id.dialog_girth_value));
	}

	@Test
	public void futureDaysAndTodaysDinnerBeforeItsHourAreRefused() throws Exception {
		// noon here and now: lunch is open, dinner not yet
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset puts the local hour at 12. (12 - utcHour + 36) % 24 - 12 lies in -12..11, and
		// the +36 keeps the left side of % positive. For utcHour 3 it gives GMT+09:00 and for
		// utcHour 20 it gives GMT-08:00; minutes are left as they are.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (12 - utcHour + 36) % 24 - 12)));
		View page = openTab(false).getView();
		tap(R.id.frag_record_supper);
		assertEquals("无法记录未来的日子", toast());
		// Refused meals leave FragMain current. The allowed lunch opens Frag_Search, and its
		// onBack plus a settle bring the screen back before the pager is turned.
		assertTrue(main.getCurrentFragment() instanceof FragMain);
		tap(R.id.frag_record_lunch);
		page(Frag_Search.class).onBack();
		settle();

		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		swipe(page, R.id.frag_records_lscalendar_viewpage_test, 1, next);
		// Day 1 of next month is always after today, whatever today is, so breakfast on it is
		// refused too.
		tapDay(monthPage(page, next), 1);
		tap(R.id.frag_record_breakfirst);
		assertEquals("无法记录未来的日子", toast());
		assertTrue(main.getCurrentFragment() instanceof FragMain);
	}

	/** The labels a chart draws along x (not the y labels such as "66.5"). */
	static List<String> xLabels(List<String> drawn) {
		List<String> labels = new ArrayList<>();
		for (String op : drawn)
			if (op.startsWith("text:") && !op.matches("text:\\d+\\.\\d")) labels.add(op.substring(5));
		return labels;
	}

	static int count(List<String> drawn, String op) {
		// Counts exact matches only, so "circle:5.0" misses circles drawn with any other value.
		return Collections.frequency(drawn, op);
	}

	@Test
	public void weightChartShowsDaysWeeksAndMonths() throws Exception {
		openTab(false);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -2);
		post("a weight", RequestCommand.REQUEST_RECORD_SAVEBODYPARAM, "date", day(c), "code", "10", "value", "67.5");
		post("a weight", RequestCommand.REQUEST_RECORD_SAVEBODYPARAM, "date", day(Calendar.getInstance()),
				"code", "10", "value", "66.5");
		tap(R.id.frag_record_title_right_img);
		View chart = page(Frag_WeightChart.class).getView();
		assertEquals("66.5", text(chart, R.id.weight_curr_value));
		assertEquals("65.0", text(chart, R.id.weight_target_value));
		View line = chart.findViewById(R.id.trend_chart);
		List<String> days = drawn(line);
		assertEquals(7, xLabels(days).size());
		assertEquals(String.format(Locale.US, "%tm-%<td", Calendar.getInstance()), xLabels(days).get(6));
		// Seven days give 7 dots and 6 path operations, one fewer than the points.
		assertEquals(7, count(days, "circle:5.0"));
		assertEquals(6, count(days, "path"));
		// the days without a weight take their neighbours': the y axis runs from 66.5 to 67.5
		assertEquals("text:66.5", days.get(0));
		assertEquals("text:67.5", days.get(14));

		tap(chart.findViewById(R.id.button_tab_weeks));
		// The weeks view draws 8 dots; the months view draws 6 labels, the last being the current
		// year and month in Locale.US digits.
		assertEquals(8, count(drawn(line), "circle:5.0"));
		tap(chart.findViewById(R.id.button_tab_months));
		List<String> months = drawn(line);
		assertEquals(6, xLabels(months).size());
		assertEquals(String.format(Locale.US, "%tY-%<tm", Calendar.getInstance()), xLabels(months).get(5));
		tap(chart.findViewById(R.id.button_tab_days));
		// Coming back to days draws exactly the same operations, so the chart carries nothing over
		// from the other views.
		assertEquals(days, drawn(line));
	}

	@Test
	public void testTabBindsItsViewsAfterStartAndShowsTheTappedDay() throws Exception {
		Calendar c = lastMonth15();
		View page = openTab(true).getView();
		seedDay(c);
		// The test tab binds its views late, so the test waits until its ViewPager exists and lets
		// a frame draw before reading any text.
		waitFor("the views bound", () -> page.findViewById(R.id.frag_records_lscalendar_viewpage) != null);
		frame();
		// today is chosen at the first drawing
		assertEquals("还可摄入" + plan.getAsJsonObject("energyInfo").get("allowIntake").getAsInt(),
				text(page, R.id.record_eat_energy_dsc) + text(page, R.id.record_eat_energy));

		swipe(page, R.id.frag_records_lscalendar_viewpage, -1, c);
		frame();
		LsCalendarCell day15 = null;
		ViewPager pager = page.findViewById(R.id.frag_records_lscalendar_viewpage);
		// The pager also holds pages of neighbouring months, so only the page whose month matches
		// c is searched, and cells with isOutDate true are skipped; if nothing matches, day15
		// stays null and the check below fails.
		for (int i = 0; i < pager.getChildCount(); i++) {
			LsCalendarView cal = (LsCalendarView) pager.getChildAt(i);
			if (cal.getCurrCalendar().get(Calendar.MONTH) != c.get(Calendar.MONTH)) continue;
			for (LsCalendarRow row : cal.getListRows())
				for (LsCalendarCell cell : row.getListCells())
					if (!cell.isOutDate() && cell.getText().getText().toString().equals("15")) day15 = cell;
		}
		// A visible image on the cell is the test tab's mark for a recorded day.
		assertEquals(View.VISIBLE, day15.getImg().getVisibility());
		tap(day15);
		assertEquals(Arrays.asList("红烧肉|999克|4695大卡", "清炒西兰花|200克|90大卡"), rows(page, R.id.frag_record_supper_panel));
		assertEquals("69.5kg", text(page, R.id.frag_record_weight));
		assertEquals(Collections.singletonList("腰围||82厘米"), rows(page, R.id.frag_record_weidu_panel));
		assertEquals(Collections.singletonList("散步|30分钟|90大卡"), rows(page, R.id.frag_record_sport_panel));
	}

	@Test
	public void testTabKeepsItsScreenWhenTheUserComesBack() throws Exception {
		View page = openTab(true).getView();
		waitFor("the views bound", () -> page.findViewById(R.id.frag_records_lscalendar_viewpage) != null);
		// A copy of screens is iterated so the list may change during the lifecycle calls. Only
		// main goes through pause, stop, restart, start and resume, the order Android uses when
		// the user comes back to a stopped activity.
		for (ActivityController<?> c : new ArrayList<>(screens))
			if (c.get() == main) c.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the start's work waits 350 ms
		settle();
		assertFalse(main.isFinishing());
		// Getting the very same view back means the fragment was kept rather than rebuilt.
		assertSame(page, main.getCurFrag().getView());
	}

	@Test
	public void monthPagesTurnedAwayLeaveTheCalendar() throws Exception {
		View page = openTab(false).getView();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 4; i++) {
			c.add(Calendar.MONTH, -1);
			swipe(page, R.id.frag_records_lscalendar_viewpage_test, -1, c);
		}
		// ViewPager keeps one page on each side of the shown one by default, so after four months
		// back only 3 children remain and the pages turned away have been removed.
		assertEquals(3, ((ViewGroup) page.findViewById(R.id.frag_records_lscalendar_viewpage_test)).getChildCount());
	}

	@Test
	public void testTabMonthPagesTurnedAwayLeaveTheCalendar() throws Exception {
		View page = openTab(true).getView();
		waitFor("the views bound", () -> page.findViewById(R.id.frag_records_lscalendar_viewpage) != null);
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 4; i++) {
			frame();
			c.add(Calendar.MONTH, -1);
			swipe(page, R.id.frag_records_lscalendar_viewpage, -1, c);
		}
		assertEquals(3, ((ViewGroup) page.findViewById(R.id.frag_records_lscalendar_viewpage)).getChildCount());
	}
}
