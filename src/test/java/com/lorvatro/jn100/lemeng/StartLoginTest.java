/*
 * Robolectric tests of start-up routing and sign-in, built on the AppHarness helpers launch, next,
 * click, waitFor and toast. The backend keeps codes and profiles per phone number, so every test
 * uses MOBILE. The token tests advance the backend's clock or restart it to make the app's stored
 * token expired or unknown.
 */
package com.lorvatro.jn100.lemeng;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.jn100.lemeng.activity.LoginActivity;
import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.activity.SplashActivity;
import com.lorvatro.jn100.lemeng.activity.WebViewActivity;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.net.RequestCommand;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up routing, SMS code, login, terms and token upkeep. */
public class StartLoginTest extends AppHarness {

	static final String MOBILE = "13800138000";

	@Test
	public void freshInstallStartsAtLogin() {
		launch(SplashActivity.class);
		next(LoginActivity.class);
	}

	@Test
	public void startRoutesByStoredUser() throws Exception {
		new LsAppConfig(app);
		signIn(MOBILE);
		launch(SplashActivity.class);
		// Signed in without a height, the start goes to HealthActivity; the only change before the
		// second launch is a saved height of 170, which sends it to MainActivity.
		next(HealthActivity.class);

		UserManager.userInfo.setHeight(170);
		UserManager.getManager(app).saveUserInfo(UserManager.userInfo);
		launch(SplashActivity.class);
		next(MainActivity.class);
	}

	@Test
	public void smsCodeCountsDownAndBadNumberIsCleared() {
		launch(SplashActivity.class);
		LoginActivity login = next(LoginActivity.class);
		EditText mobile = login.findViewById(R.id.login_input_mobile);
		Button recode = login.findViewById(R.id.login_btn_recode);

		mobile.setText("12345");
		// Five digits are refused: the field is emptied and the button stays enabled, since no
		// countdown starts.
		click(login, R.id.login_btn_recode);
		waitFor("the refusal", () -> "请输入正确的手机号码".equals(toast()));
		assertEquals("", mobile.getText().toString());
		assertTrue(recode.isEnabled());

		mobile.setText(MOBILE);
		click(login, R.id.login_btn_recode);
		waitFor("the code", () -> "成功".equals(toast()));
		assertNotNull(backend.lastCode(MOBILE));
		// A valid number starts the countdown, which shows in the button text and keeps the button
		// disabled.
		assertTrue(recode.getText().toString().startsWith("重新获取("));
		assertTrue(!recode.isEnabled());
	}

	@Test
	public void loginSendsNewUserToHealthAndWrongCodeShowsServerMessage() {
		launch(SplashActivity.class);
		LoginActivity login = next(LoginActivity.class);
		EditText mobile = login.findViewById(R.id.login_input_mobile);
		EditText code = login.findViewById(R.id.login_input_code);
		mobile.setText(MOBILE);
		click(login, R.id.login_btn_recode);
		waitFor("the code", () -> backend.lastCode(MOBILE) != null);

		// The chosen code always differs from the real one: 111111 if the backend sent 000000,
		// otherwise 000000.
		code.setText("000000".equals(backend.lastCode(MOBILE)) ? "111111" : "000000");
		click(login, R.id.login_btn_login);
		waitFor("the refusal", () -> "验证码错误".equals(toast()));
		// A refused code leaves no user stored.
		assertNull(UserManager.user);

		code.setText(backend.lastCode(MOBILE));
		click(login, R.id.login_btn_login);
		next(HealthActivity.class);
		// A new user lands on HealthActivity with the backend's userid and a token in hand.
		assertEquals(backend.profile(MOBILE).get("userid").getAsInt(), UserManager.user.getUserid());
		assertNotNull(UserManager.token.getToken());
	}

	@Test
	public void termsOpenInWebView() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.text_user_clauses);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(RequestCommand.URL_AGREEMENT, web.getStringExtra("url"));
	}

	@Test
	public void expiredTokenIsRefreshedAndUnknownTokenRestarts() throws Exception {
		new LsAppConfig(app);
		signIn(MOBILE);
		String token = UserManager.token.getToken();
		// 8 * 24 * 3600 = 691200, eight days counted in seconds, which ages the token; the post
		// still succeeds and the stored token changes.
		backend.advanceClock(8 * 24 * 3600);
		post("my page after a refresh", RequestCommand.REQUEST_USER_MYPAGE);
		assertNotEquals(token, UserManager.token.getToken());

		restartBackend();
		// A one-element array lets the anonymous listener hand back its message, since the locals
		// it captures must be effectively final.
		String[] err = new String[1];
		com.lorvatro.jn100.lemeng.net.HttpUtil.post(new com.lorvatro.jn100.lemeng.net.RequestParams(),
				RequestCommand.REQUEST_USER_MYPAGE, new com.lorvatro.jn100.lemeng.net.BaseListener() {
					@Override
					public void onComplete(String data) {
					}

					@Override
					public void onError(String e) {
						err[0] = e;
					}
				});
		waitFor("the logout", () -> err[0] != null);
		// After the restart the backend no longer knows the token, so the request fails with the
		// logout message, reloading the user data finds no user, and the app has started
		// SplashActivity.
		assertEquals("token失效需要重新登录", err[0]);
		UserManager.getManager(app).initUserData();
		assertNull(UserManager.user);
		assertEquals(SplashActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
