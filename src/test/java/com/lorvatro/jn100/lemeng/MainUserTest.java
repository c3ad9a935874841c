/*
 * Checks the main screen's tabs, the meal-of-the-hour Home page, the recommendation and report
 * pages, and the user pages (plan, profile, web links, updates, logout, hidden test tab). Each
 * test first stores a planned user through the backend's archive call, then starts from
 * `SplashActivity` as a phone does. Tests that depend on the hour move the default time zone with
 * `atHour()`, so the app's clock and the backend's "today" agree, and `restoreZone()` puts it back
 * after each test. Pages are reached by tapping, and a page's data is awaited by its text before
 * the test checks it against what the backend answers for the same request.
 */
package com.lorvatro.jn100.lemeng;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixrelix.core.fragment.BaseFragment;
import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.activity.SplashActivity;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.database.bean.UserInfoBean;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.fragment.home.Frag_Home;
import com.lorvatro.jn100.lemeng.fragment.home.Frag_Report;
import com.lorvatro.jn100.lemeng.fragment.user.Frag_User;
import com.lorvatro.jn100.lemeng.net.RequestCommand;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.utils.StringUtil;
import com.lorvatro.jn100.lemeng.activity.BindDeviceActivity;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.jn100.lemeng.activity.LoginActivity;
import com.lorvatro.jn100.lemeng.activity.WebViewActivity;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.fragment.home.Frag_Recommend;
import com.lorvatro.jn100.lemeng.fragment.record.Frag_Record;
import com.lorvatro.jn100.lemeng.fragment.user.Frag_ChangeName;
import com.lorvatro.jn100.lemeng.fragment.user.Frag_More;
import com.lorvatro.jn100.lemeng.fragment.user.Frag_MyPlan;
import com.lorvatro.jn100.lemeng.fragment.user.Frag_MyReport;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.ZoneOffset;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen, Home tab and the user's pages. */
public class MainUserTest extends AppHarness {

	static final String MOBILE = "13900139000";
	/**
	 * The zone is captured when the test object is built, before any `atHour()` call, so
	 * `restoreZone()` can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Makes the local hour h by the default time zone, which the app's Calendar.getInstance() and the stand-in's "today" follow. */
	private void atHour(int h) {
		// Worked example: h = 13 at UTC hour 20 gives (13 − 20) mod 24 = 17. That is over 12, so
		// it becomes −7, and UTC−7 shows 13. The offset always lies in −11..12, which `ZoneOffset`
		// accepts.
		int utc = (int) (System.currentTimeMillis() / 3600000 % 24);
		int off = ((h - utc) % 24 + 24) % 24;
		off = off > 12 ? off - 24 : off;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(off)));
	}

	/** A user who has done the questionnaire: the plan sent as HealthActivity sends it, its userInfo saved as HealthActivity does. */
	private void plannedUser() throws Exception {
		new LsAppConfig(app);
		signIn(MOBILE);
		plan("80.0");
	}

	private void plan(String weight) {
		// The user is a 1990-born male, 175 cm and 70 kg target at easy level 2. Only the current
		// weight varies, so a later `plan()` call can change what the plan page shows.
		String data = post("the plan", RequestCommand.REQUEST_ARCHIVE_SAVE, "sex", "10", "birthday", "1990-05-01",
				"height", "175", "weight", weight, "targetWeight", "70.0", "actLevel", "20", "loseLevel", "2");
		Gson gson = new Gson();
		// The reply is parsed twice: first as a `JsonObject`, then its `userInfo` member as a
		// `UserInfoBean`, which is stored as the local user.
		UserManager.getManager(app).saveUserInfo(
				gson.fromJson(gson.fromJson(data, JsonObject.class).get("userInfo"), UserInfoBean.class));
	}

	/** Starts the app as a phone does; the stored user goes to MainActivity. */
	private MainActivity start() {
		launch(SplashActivity.class);
		MainActivity main = next(MainActivity.class);
		idle();
		return main;
	}

	/** Opens 我的 and, once it shows the user, its 我的方案 page. */
	private BaseFragment myPlan(MainActivity main) {
		tab(main, 2);
		View user = main.getCurFrag().getView();
		// The user page fills in its name asynchronously, and the plan button is tapped only after
		// the name shows.
		waitFor("my page", () -> MOBILE.equals(text(user, R.id.frag_user_top_user_name)));
		click(user, R.id.frag_user_myplan);
		return main.getCurFrag();
	}

	private void tab(MainActivity main, int index) {
		((ViewGroup) main.findViewById(R.id.frag_main_foot)).getChildAt(index).performClick();
		idle();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String today() {
		// The date is built from `Calendar.getInstance()`, so it follows the zone set by
		// `atHour()`, and posted meals land on the app's today.
		return StringUtil.getCalendar2Day(Calendar.getInstance());
	}

	@Test
	public void tabsSwitchAndHomeShowsTheMealOfTheHour() throws Exception {
		atHour(13);
		plannedUser();
		MainActivity main = start();
		BaseFragment home = main.getCurFrag();
		assertTrue(home instanceof Frag_Home);
		assertEquals("午餐", text(home.getView(), R.id.app_title));
		ImageView time = home.getView().findViewById(R.id.frag_home_eat_time);
		assertEquals(R.drawable.p0280021, shadowOf(time.getDrawable()).getCreatedFromResId());
		View report = home.getView().findViewById(R.id.frag_home_eat_report);
		// At 13:00 Home shows lunch. With no lunch recorded, the report button stays hidden once
		// the loading dialog closes.
		waitFor("no lunch report", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, report.getVisibility());

		tab(main, 2);
		assertTrue(main.getCurFrag() instanceof Frag_User);
		waitFor("my page", () -> MOBILE.equals(text(main.getCurFrag().getView(), R.id.frag_user_top_user_name)));

		// The lunch is posted while the user tab is open, so Home must fetch again when its tab is
		// reselected to show the report button.
		post("a lunch", RequestCommand.REQUEST_MEAL_SAVEMEAL, "date", today(), "meal_type", "2",
				"dish_ids", "21,11", "dish_weights", "150,200", "dish_type", "1");
		tab(main, 0);
		assertTrue(main.getCurFrag() instanceof Frag_Home);
		waitFor("the report button", () -> report.getVisibility() == View.VISIBLE);
	}

	@Test
	public void mealReportShowsTheMealsFigures() throws Exception {
		atHour(13);
		plannedUser();
		post("a lunch", RequestCommand.REQUEST_MEAL_SAVEMEAL, "date", today(), "meal_type", "2",
				"dish_ids", "21,11", "dish_weights", "150,200", "dish_type", "1");
		MainActivity main = start();
		View report = main.getCurFrag().getView().findViewById(R.id.frag_home_eat_report);
		waitFor("the report button", () -> report.getVisibility() == View.VISIBLE);
		report.performClick();
		idle();
		BaseFragment page = main.getCurFrag();
		assertTrue(page instanceof Frag_Report);
		View v = page.getView();
		// 米饭 116 kcal and 番茄炒蛋 86 kcal a 100 g
		assertEquals(Math.round(116 * 1.5 + 86 * 2) + "大卡", text(v, R.id.report_energy_total));
		ViewGroup dishes = v.findViewById(R.id.report_dish_layout);
		assertEquals(2, dishes.getChildCount());
		assertEquals("米饭", text(dishes.getChildAt(0), R.id.fooditem_textView_foodname));
		assertEquals("150g", text(dishes.getChildAt(0), R.id.fooditem_textView_weight));
		assertEquals("174大卡", text(dishes.getChildAt(0), R.id.fooditem_textView_energy));
		JsonObject expected = new Gson().fromJson(post("the report", RequestCommand.REQUEST_APP_GETMEALREPORTACTION,
				"date", today(), "meal_type", "2"), JsonObject.class);
		assertEquals(expected.get("score").getAsFloat() + "", text(v, R.id.report_textView_score));
		ViewGroup comps = v.findViewById(R.id.report_comps_layout);
		assertEquals(10, comps.getChildCount());
		JsonObject fat = expected.getAsJsonObject("element").getAsJsonObject("fat");
		assertEquals(app.getString(R.string.material_element_40), text(comps.getChildAt(0), R.id.data_name));
		assertEquals(fat.get("fact").getAsFloat() + "/" + fat.get("standard").getAsFloat() + "g",
				text(comps.getChildAt(0), R.id.data_value));
		// The bar's progress is fact × 100 / standard, truncated to int.
		assertEquals((int) (fat.get("fact").getAsFloat() * 100 / fat.get("standard").getAsFloat()),
				((ProgressBar) comps.getChildAt(0).findViewById(R.id.data_progress)).getProgress());
	}

	@Test
	public void nightHoursKeepTheBreakfast() throws Exception {
		// At 2 a.m. Home still treats the meal as breakfast and finds the breakfast recorded for
		// today.
		atHour(2);
		plannedUser();
		post("a breakfast", RequestCommand.REQUEST_MEAL_SAVEMEAL, "date", today(), "meal_type", "1",
				"dish_ids", "1", "dish_weights", "250", "dish_type", "1");
		MainActivity main = start();
		View home = main.getCurFrag().getView();
		assertEquals("早餐", text(home, R.id.app_title));
		waitFor("the breakfast report", () -> home.findViewById(R.id.frag_home_eat_report).getVisibility() == View.VISIBLE);
	}

	@Test
	public void recommendShowsThePlanOfTodayTomorrowAndTheDayAfter() throws Exception {
		plannedUser();
		MainActivity main = start();
		click(main.getCurFrag().getView(), R.id.app_right);
		BaseFragment page = main.getCurFrag();
		assertTrue(page instanceof Frag_Recommend);
		ViewGroup days = page.getView().findViewById(R.id.recommend_scroll_view);
		// Index 0 of both arrays is a placeholder. Day 0 needs no tab tap, and the dishes'
		// `moning` values 1 to 3 index breakfast, lunch and dinner directly.
		int[] tabs = {0, R.id.recommend_tomorrow, R.id.recommend_dayaftertomorrow};
		int[] meals = {0, R.id.breakfastPanel, R.id.lunchPanel, R.id.dinnerPanel};
		for (int day = 0; day < 3; day++) {
			if (day > 0) {
				click(page.getView(), tabs[day]);
			}
			View panel = days.getChildAt(day);
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DATE, day);
			JsonObject plan = new Gson().fromJson(post("the plan", RequestCommand.REQUEST_TREATMENT_GETPLAN,
					"rcmddate", StringUtil.getCalendar2Day(date)), JsonObject.class);
			// Each day's panels fill asynchronously, and a non-empty dinner panel marks that day
			// as loaded.
			waitFor("the plan of day " + day, () -> !text(panel, R.id.dinnerPanel).isEmpty());
			for (JsonElement e : plan.getAsJsonArray("dishes")) {
				JsonObject d = e.getAsJsonObject();
				// Each dish must appear in its meal's panel as "name weightg", with the weight as
				// an integer.
				assertTrue(d.toString(), text(panel, meals[d.get("moning").getAsInt()])
						.contains(d.get("dishname").getAsString() + " " + d.get("dishweight").getAsInt() + "g"));
			}
			ViewGroup sports = panel.findViewById(R.id.layout_recommend);
			JsonArray expected = plan.getAsJsonArray("sports");
			assertTrue(expected.size() > 0);
			assertEquals(expected.size(), sports.getChildCount());
			assertEquals(expected.get(0).getAsJsonObject().get("sportsname").getAsString(),
					text(sports.getChildAt(0), R.id.item_recommend_sports_name));
		}
	}

	@Test
	public void profileHeaderShowsTheServiceAndTheNameChangesOnce() throws Exception {
		plannedUser();
		backend.setService(MOBILE, true, 7);
		MainActivity main = start();
		tab(main, 2);
		View v = main.getCurFrag().getView();
		waitFor("my page", () -> MOBILE.equals(text(v, R.id.frag_user_top_user_name)));
		ImageView icon = v.findViewById(R.id.frag_user_top_user_icon);
		assertEquals(R.drawable.usericon_man_02, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The service was set with `setService(MOBILE, true, 7)`, so the header must show the
		// trial-service status.
		assertEquals("试用服务", text(v, R.id.frag_user_top_user_vip_status));
		assertEquals(View.VISIBLE, v.findViewById(R.id.frag_user_top_user_change_name).getVisibility());

		click(v, R.id.frag_user_top_user_change_name);
		BaseFragment change = main.getCurFrag();
		assertTrue(change instanceof Frag_ChangeName);
		click(change.getView(), R.id.frag_change_btn);
		// An empty name is refused with a toast, and the change page stays open.
		assertEquals("用户名不能为空", toast());
		assertTrue(main.getCurFrag() == change);

		((EditText) change.getView().findViewById(R.id.frag_change_name)).setText("小明");
		click(change.getView(), R.id.frag_change_btn);
		waitFor("the new name", () -> main.getCurFrag() instanceof Frag_User
				&& "小明".equals(text(v, R.id.frag_user_top_user_name)));
		// After one successful change the change button is hidden, so the name can be changed only
		// once.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.frag_user_top_user_change_name).getVisibility());
		assertEquals("小明", backend.profile(MOBILE).get("username").getAsString());
	}

	@Test
	public void myPlanShowsThePlanItsReportAndRedoesTheQuestionnaire() throws Exception {
		plannedUser();
		MainActivity main = start();
		BaseFragment plan = myPlan(main);
		assertTrue(plan instanceof Frag_MyPlan);
		View v = plan.getView();
		assertEquals(MOBILE, text(v, R.id.frag_user_top_user_name));
		assertEquals("评测用户", text(v, R.id.frag_user_top_user_vip_status));
		waitFor("my plan", () -> "男".equals(text(v, R.id.frag_myplan_sex)));
		assertEquals("1990-05-01", text(v, R.id.frag_myplan_birthday));
		assertEquals("175cm", text(v, R.id.frag_myplan_height));
		assertEquals("80.0kg", text(v, R.id.frag_myplan_weight));
		assertEquals(app.getString(R.string.dialog_sportslevel_lv1), text(v, R.id.frag_myplan_actlevel));
		// 10 kg at the easy 2 kg a month
		assertTrue(text(v, R.id.frag_myplan_cycle), text(v, R.id.frag_myplan_cycle).matches("70\\.0kg[\\s\u00a0]+5个月"));

		click(v, R.id.frag_myplan_report);
		BaseFragment report = main.getCurFrag();
		assertTrue(report instanceof Frag_MyReport);
		JsonObject energy = new Gson().fromJson(post("the report", RequestCommand.REQUEST_USER_GETREDUCEREPORT),
				JsonObject.class).getAsJsonObject("energyInfo");
		// 80 / 1.75² ≈ 26.12, shown as 26.1. The energy figures are compared with the server's own
		// report answer.
		waitFor("my report", () -> "26.1".equals(text(report.getView(), R.id.body_params_bmi)));
		assertEquals("175", text(report.getView(), R.id.body_params_height));
		assertEquals(energy.get("allowIntake").getAsString(), text(report.getView(), R.id.report_eat_energy));
		assertEquals(energy.get("sportCost").getAsString(), text(report.getView(), R.id.report_sports_energy));

		click(report.getView(), R.id.app_left);
		assertTrue(main.getCurFrag() == plan);
		click(v, R.id.frag_myplan_rebtn);
		assertEquals(HealthActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void ordersShopAndDeviceOpenTheirPages() throws Exception {
		plannedUser();
		MainActivity main = start();
		tab(main, 2);
		View v = main.getCurFrag().getView();
		// the login goes in the posted form, not in the address
		String login = "type=%s&category=6&username=" + MOBILE + "&password="
				+ backend.profile(MOBILE).get("passwd").getAsString();
		click(v, R.id.frag_user_order);
		Intent web = nextIntent();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(LsAppConfig.getServicerAddress("web") + "mobile/login.do", web.getStringExtra("url"));
		assertEquals(String.format(login, "order"), web.getStringExtra("postData"));
		click(v, R.id.frag_user_shopping);
		Intent shop = nextIntent();
		assertEquals(LsAppConfig.getServicerAddress("web") + "mobile/login.do", shop.getStringExtra("url"));
		assertEquals(String.format(login, "goods"), shop.getStringExtra("postData"));
		click(v, R.id.frag_user_mydevice);
		assertEquals(BindDeviceActivity.class.getName(), nextIntent().getComponent().getClassName());

		// the shop page's script calls the bridge, which runs on a thread of its own
		WebViewActivity page = (WebViewActivity) open(shop);
		// `logoutCart` is called on a separate thread and joined. `idle()` then runs whatever it
		// posted to the main looper, which is the leave dialog.
		Thread bridge = new Thread(((WebViewActivity) shadowOf((WebView) page.findViewById(R.id.webView))
				.getJavascriptInterface("ls"))::logoutCart);
		bridge.start();
		bridge.join();
		idle();
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出当前购物？", shadowOf(leave).getMessage());
		// Confirming the leave dialog finishes the web page.
		leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void moreOpensHelpFeedbackTermsAndAbout() throws Exception {
		plannedUser();
		MainActivity main = start();
		tab(main, 2);
		click(main.getCurFrag().getView(), R.id.frag_user_more);
		BaseFragment more = main.getCurFrag();
		assertTrue(more instanceof Frag_More);
		click(more.getView(), R.id.frag_more_help);
		View help = main.getCurFrag().getView();
		click(help, R.id.frag_help_kszn);
		assertWeb("快速指南", RequestCommand.URL_ZHINAN);
		click(help, R.id.frag_help_cjwt);
		assertWeb("常见问题", RequestCommand.URL_FAQ);
		click(help, R.id.app_left);
		assertTrue(main.getCurFrag() == more);
		click(more.getView(), R.id.frag_more_yjfk);
		// The feedback address carries the current token, so it is read from `UserManager` at the
		// moment of the check.
		assertWeb("意见反馈", RequestCommand.URL_FEEDBACK + "?projectName=shoushen&token=" + UserManager.token.getToken());
		click(more.getView(), R.id.frag_more_sytk);
		assertWeb("使用条款", RequestCommand.URL_AGREEMENT);
		click(more.getView(), R.id.frag_more_about);
		assertWeb("关于", RequestCommand.URL_ABOUTUS);
	}

	@Test
	public void checkForUpdatesOffersOnlyANewerVersion() throws Exception {
		plannedUser();
		MainActivity main = start();
		tab(main, 2);
		click(main.getCurFrag().getView(), R.id.frag_user_more);
		View more = main.getCurFrag().getView();
		click(more, R.id.frag_more_jcbb);
		// With nothing published, checking gives the already-latest toast.
		waitFor("the answer", () -> "您安装的已经是最新版本了".equals(toast()));

		// Publishing version code 2 makes the check offer an update. Confirming it opens the
		// download path, resolved against the backend's URL, through `ACTION_VIEW`.
		backend.publishVersion("10", 2, "1.1", "download/lemeng-1.1.apk", "用餐提醒", "修正问题");
		click(more, R.id.frag_more_jcbb);
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof LsJudgeDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		LsJudgeDialog dialog = (LsJudgeDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.contentText.getText().toString().contains("版本名称：1.1"));
		assertTrue(dialog.contentText.getText().toString().contains("描述：修正问题"));
		assertTrue(dialog.contentText.getText().toString().contains("版本号：2"));
		dialog.yesBtn.performClick();
		Intent view = nextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(backend.url() + "download/lemeng-1.1.apk", view.getDataString());
	}

	@Test
	public void logOutClearsTheUserLeavesChatAndRestartsAtLogin() throws Exception {
		plannedUser();
		MainActivity main = start();
		// The chat SDK is logged in with the stored credentials and empty callbacks, so the logout
		// can be seen to end the chat session.
		EMChatManager.getInstance().login(PreferenceUtil.getString("myHxUserName"),
				PreferenceUtil.getString("myHxPassword"), new EMCallBack() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError(int code, String error) {
					}

					@Override
					public void onProgress(int progress, String status) {
					}
				});
		idle();
		assertTrue(EMChat.getInstance().isLoggedIn());
		tab(main, 2);
		click(main.getCurFrag().getView(), R.id.frag_user_more);
		click(main.getCurFrag().getView(), R.id.frag_more_logout);
		LsJudgeDialog dialog = (LsJudgeDialog) ShadowDialog.getLatestDialog();
		dialog.yesBtn.performClick();
		// Confirming the logout finishes `MainActivity`, ends the chat session and clears the
		// stored user. The restart intent then leads from the splash screen to login.
		waitFor("the restart", () -> main.isFinishing());
		assertTrue(!EMChat.getInstance().isLoggedIn());
		UserManager.getManager(app).initUserData();
		assertNull(UserManager.user);
		Intent restart = nextIntent();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		launch(SplashActivity.class, restart);
		next(LoginActivity.class);
	}

	@Test
	public void myPlanShowsTheNewPlanWhenTheQuestionnaireIsLeft() throws Exception {
		plannedUser();
		MainActivity main = start();
		View v = myPlan(main).getView();
		waitFor("my plan", () -> "80.0kg".equals(text(v, R.id.frag_myplan_weight)));
		click(v, R.id.frag_myplan_rebtn);
		HealthActivity health = next(HealthActivity.class);
		// A new plan with 76 kg is saved while the questionnaire is open. Leaving it must refresh
		// the plan page that is still on the back stack.
		plan("76.0");
		click(health, R.id.app_left);
		waitFor("the new plan", () -> "76.0kg".equals(text(v, R.id.frag_myplan_weight)));
	}

	@Test
	public void eightQuickTitleTapsAddTheTestTabAtTheNextStart() throws Exception {
		plannedUser();
		MainActivity main = start();
		tab(main, 2);
		View title = main.getCurFrag().getView().findViewById(R.id.app_title);
		for (int i = 0; i < 7; i++) {
			title.performClick();
			idle();
		}
		// a second's pause starts the count again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		title.performClick();
		assertFalse(PreferenceUtil.getBoolean("hasTestPage", false));
		for (int i = 0; i < 7; i++) {
			title.performClick();
			idle();
		}
		assertTrue(PreferenceUtil.getBoolean("hasTestPage", false));
		assertEquals("测试页面已经选择展示", toast());
		// The footer stays at 3 tabs until the next start. There it gains a test tab at index 1,
		// which opens the record page.
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.frag_main_foot)).getChildCount());

		main.finish();
		MainActivity again = start();
		ViewGroup foot = again.findViewById(R.id.frag_main_foot);
		assertEquals(4, foot.getChildCount());
		assertEquals("测试", text(foot.getChildAt(1), R.id.bottom_text));
		tab(again, 1);
		assertTrue(again.getCurFrag() instanceof Frag_Record);
	}

	private Intent nextIntent() {
		// Each call consumes the next started activity's intent, so the checks must come in the
		// order the activities were started.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", i);
		return i;
	}

	private void assertWeb(String title, String url) {
		Intent i = nextIntent();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("title"));
		assertEquals(url, i.getStringExtra("url"));
	}
}
