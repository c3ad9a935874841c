/*
 * Tests the dietitian chat. Home's chat button leads to ChatActivity, messages received through
 * EMChatManager land in the list and the conversation, and JSON messages open web pages.
 * ChatSettingActivity shows the dietitian, takes a rating and changes the notice settings. Each
 * test signs in the same user and reaches Home through the splash screen. The chat screen is built
 * by hand from the started intent, so tests can pause, stop or destroy it. The notice tests check
 * when a message posts a notification, what the msgCount preference holds, and where the
 * notification's intent leads.
 */
package com.lorvatro.jn100.lemeng;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.widget.chatrow.EaseChatRowPicWord;
import com.ixrelix.core.frame.AppFrame;
import com.ixrelix.core.utils.PreferenceUtil;
import com.lorvatro.jn100.lemeng.activity.ChatActivity;
import com.lorvatro.jn100.lemeng.activity.ChatSettingActivity;
import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.activity.SplashActivity;
import com.lorvatro.jn100.lemeng.activity.WebViewActivity;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.view.MyRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat with the dietitian, its settings and new-message notifications. */
public class ChatTest extends AppHarness {

	static final String MOBILE = "13900139000";
	/**
	 * The account the tests expect as the user's dietitian.
	 */
	static final String DIET = "diet_lijing";
	/**
	 * Set by chat() and used by tests to drive the chat screen's lifecycle.
	 */
	private ActivityController<ChatActivity> chatScreen;

	@Before
	public void noChatOpen() {
		// activityInstance is static, so it is cleared so that no value carries over from an
		// earlier test.
		ChatActivity.activityInstance = null;
	}

	/** A signed-in user with a health profile, on Home as the app starts; returns Home's view. */
	private View home() throws Exception {
		new LsAppConfig(app);
		signIn(MOBILE);
		// A height is set and saved so the user has the health profile Home expects.
		UserManager.userInfo.setHeight(170);
		UserManager.getManager(app).saveUserInfo(UserManager.userInfo);
		launch(SplashActivity.class);
		next(MainActivity.class);
		idle();
		// Home is page 0 of AppFrame, and its fragment's view holds the chat button.
		return AppFrame.getAppFrame().getPages().get(0).fragment.getView();
	}

	/** Home's chat button, followed to the chat screen (kept in chatScreen, so that it can be closed). */
	private ChatActivity chat() throws Exception {
		click(home(), R.id.app_left);
		Intent[] intent = new Intent[1];
		// The test waits for the raw intent instead of calling next, so it can build the activity
		// itself and keep the controller. Adding it to started lets teardown finish it.
		waitFor("the chat", () -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(ChatActivity.class.getName(), intent[0].getComponent().getClassName());
		chatScreen = Robolectric.buildActivity(ChatActivity.class, intent[0]).setup();
		started.add(chatScreen.get());
		return chatScreen.get();
	}

	private int msgCount() {
		// Returns -1 when the key was never written, which tells that case apart from an explicit
		// 0.
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("msgCount", -1);
	}

	private ListView list(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.message_list);
	}

	/** The list's row for message i, as the list builds it. */
	private View row(ChatActivity chat, int i) {
		ListView list = list(chat);
		// A null convertView makes the adapter build a fresh row, independent of what the ListView
		// has laid out.
		return list.getAdapter().getView(i, null, list);
	}

	private String startedUrl() {
		// Consumes the next started intent, so consecutive calls check consecutive starts.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("url");
	}

	/** The web login started: its fields in the posted form, none in the address. */
	private void assertLogin(String fields) {
		// peek leaves the intent queued for startedUrl. The expected postData is the given fields
		// followed by the user's password, and the url is the web server address plus
		// mobile/login.do.
		Intent i = shadowOf(app).peekNextStartedActivity();
		assertEquals(fields + "&password=" + UserManager.user.getPasswd(), i.getStringExtra("postData"));
		assertEquals(LsAppConfig.getServicerAddress("web") + "mobile/login.do", startedUrl());
	}

	private NotificationManager notices() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void homeChatButtonOpensChatWithDietitianOrTellsThereIsNone() throws Exception {
		ChatActivity chat = chat();
		assertTrue(EMChat.getInstance().isLoggedIn());
		assertEquals(DIET, chat.getToChatUsername());
		assertEquals(DIET, UserManager.dietEMAccount);

		// Once the user has no dietitian, the same button only toasts and starts nothing.
		backend.dropDietitian(MOBILE);
		click(AppFrame.getAppFrame().getPages().get(0).fragment.getView(), R.id.app_left);
		waitFor("the message", () -> "该用户没有营养师".equals(toast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sentAndReceivedTextsAreListedAndKept() throws Exception {
		ChatActivity chat = chat();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("今天吃了两碗饭");
		click(chat, R.id.btn_send);
		EMChatManager.getInstance().receiveTextMessage(DIET, "少吃一碗");
		idle();
		// A reply that arrives while the chat is open and resumed posts no notification.
		assertEquals(0, shadowOf(notices()).getAllNotifications().size());
		assertEquals(2, list(chat).getAdapter().getCount());
		assertEquals("今天吃了两碗饭", ((TextView) row(chat, 0).findViewById(R.id.tv_chatcontent)).getText());
		assertEquals("少吃一碗", ((TextView) row(chat, 1).findViewById(R.id.tv_chatcontent)).getText());
		assertEquals(2, EMChatManager.getInstance().getConversation(DIET).size());
	}

	@Test
	public void recommendAndPicWordMessagesOpenTheirLinks() throws Exception {
		ChatActivity chat = chat();
		String img = backend.url() + "img/cover.png";
		// A recommend message is JSON text carrying a url, and clicking its bubble opens that url
		// in WebViewActivity.
		EMChatManager.getInstance().receiveTextMessage(DIET,
				"{\"msgType\":\"recommend\",\"url\":\"http://web.test/plan/1\"}");
		// A picWord message shows as EaseChatRowPicWord. Its banner opens bannerUrl and each item
		// opens its own url, so item 1 opens the lunch url.
		EMChatManager.getInstance().receiveTextMessage(DIET, "{\"msgType\":\"picWord\",\"title\":\"一周食谱\","
				+ "\"bannerPic\":\"" + img + "\",\"bannerUrl\":\"http://web.test/week\",\"picWord\":["
				+ "{\"desc\":\"早餐\",\"picUrl\":\"" + img + "\",\"url\":\"http://web.test/breakfast\"},"
				+ "{\"desc\":\"午餐\",\"picUrl\":\"" + img + "\",\"url\":\"http://web.test/lunch\"}]}");
		idle();
		row(chat, 0).findViewById(R.id.bubble).performClick();
		assertEquals("http://web.test/plan/1", startedUrl());

		View picWord = row(chat, 1);
		assertTrue(picWord instanceof EaseChatRowPicWord);
		assertEquals("一周食谱", ((TextView) picWord.findViewById(R.id.title)).getText());
		picWord.findViewById(R.id.image).performClick();
		assertEquals("http://web.test/week", startedUrl());
		ViewGroup items = (ViewGroup) picWord.findViewById(R.id.picword_item_panel);
		assertEquals(2, items.getChildCount());
		items.getChildAt(1).performClick();
		assertEquals("http://web.test/lunch", startedUrl());
	}

	@Test
	public void addServicePanelFollowsStatus() throws Exception {
		ChatActivity chat = chat();
		View panel = chat.findViewById(R.id.activity_chat_server_panel);
		// Pausing and resuming makes the screen read the service status again, and the panel's
		// visibility follows asynchronously.
		backend.setService(MOBILE, true, 7);
		chatScreen.pause().resume();
		waitFor("the trial's status", () -> panel.getVisibility() == View.VISIBLE);
		click(chat, R.id.activity_chat_server_panel);
		// The add-service panel logs in with category 12, while the settings entry uses category
		// 6.
		assertLogin("type=server&category=12&username=" + MOBILE);

		// With 0 days left, the panel is expected to hide.
		backend.setService(MOBILE, true, 0);
		chatScreen.pause().resume();
		waitFor("the ended trial's status", () -> panel.getVisibility() == View.GONE);
	}

	@Test
	public void settingsShowDietitianAndRatingChangesScores() throws Exception {
		ChatActivity chat = chat();
		// The 30 given here comes back as the text "距离服务到期还有30天".
		backend.setService(MOBILE, false, 30);
		click(chat, R.id.app_right);
		ChatSettingActivity setting = next(ChatSettingActivity.class);
		TextView days = setting.findViewById(R.id.tv_chatsetting_servedays);
		waitFor("the dietitian", () -> days.getText().length() > 0);
		assertEquals("李静", ((TextView) setting.findViewById(R.id.frag_chatsetting_dietitians_name)).getText());
		assertEquals("高级营养师", ((TextView) setting.findViewById(R.id.tv_chatsetting_level)).getText());
		assertEquals("减重营养、慢病膳食调理", ((TextView) setting.findViewById(R.id.tv_chatsetting_special)).getText());
		assertEquals("距离服务到期还有30天", days.getText());
		String score = ((TextView) setting.findViewById(R.id.tv_chatsetting_1)).getText().toString();
		assertTrue(score, score.contains("9.2"));

		click(setting, R.id.bt_chatsetting_eval);
		idle();
		// After the click, the evaluation is the second fragment in the manager.
		View eval = setting.getSupportFragmentManager().getFragments().get(1).getView();
		// Submit checks in order: the service rating, then the effect rating, then a comment of 10
		// to 140 characters. "太短" has two characters and is refused, while an empty comment is
		// accepted.
		click(eval, R.id.bt_eval_submit);
		assertEquals("请为服务评价进行打分", toast());
		((MyRatingBar) eval.findViewById(R.id.rb_eval_rate1)).getChildAt(0).performClick();
		click(eval, R.id.bt_eval_submit);
		assertEquals("请为效果评价进行打分", toast());
		((MyRatingBar) eval.findViewById(R.id.rb_eval_rate2)).getChildAt(0).performClick();
		((EditText) eval.findViewById(R.id.et_eval_adjust)).setText("太短");
		click(eval, R.id.bt_eval_submit);
		assertEquals("描述字数10-140个字", toast());
		((EditText) eval.findViewById(R.id.et_eval_adjust)).setText("");
		click(eval, R.id.bt_eval_submit);
		waitFor("the rating", () -> "评价成功".equals(toast()));

		// After the ratings, the dietitian detail must show effect 8.9 and service 9.2.
		String detail = post("the dietitian", RequestCommand.REQUEST_DIETICIAN_DETAIL);
		assertTrue(detail, detail.contains("\"effect\":8.9") && detail.contains("\"service\":9.2"));
	}

	@Test
	public void doNotDisturbSilencesNoticesAndClearHistoryEmptiesChat() throws Exception {
		ChatActivity chat = chat();
		EMChatManager.getInstance().receiveTextMessage(DIET, "你好");
		click(chat, R.id.app_right);
		ChatSettingActivity setting = next(ChatSettingActivity.class);

		click(setting, R.id.ll_chatsetting_status);
		// Do-not-disturb is stored as ems_new_message_notifier set to true.
		assertTrue(PreferenceUtil.getBoolean("ems_new_message_notifier", false));
		assertEquals("消息免打扰模式已开启！", toast());
		click(setting, R.id.ll_chatsetting_clear);
		// The confirm button of the judge dialog clears the whole conversation.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_judge_confirm).performClick();
		assertEquals(0, EMChatManager.getInstance().getConversation(DIET).size());
		click(setting, R.id.ll_chatsetting_server);
		assertLogin("type=server&category=6&username=" + MOBILE);

		// With the chat destroyed, the next message arrives outside chat, yet do-not-disturb keeps
		// it from posting a notice.
		chatScreen.pause().stop().destroy();
		EMChatManager.getInstance().receiveTextMessage(DIET, "在吗");
		idle();
		assertEquals(0, shadowOf(notices()).getAllNotifications().size());
	}

	@Test
	public void messageOutsideChatPostsNoticeThatOpensChat() throws Exception {
		home();
		EMChatManager.getInstance().receiveTextMessage(DIET, "记得喝水");
		idle();
		// With no chat open, a message posts one notice whose text is prefixed with 新消息： and
		// raises msgCount to 1.
		Notification notice = shadowOf(notices()).getAllNotifications().get(0);
		assertEquals("新消息：记得喝水", shadowOf(notice).getContentText());
		assertEquals(1, msgCount());

		// Following the notice opens the chat with the sender and clears both
		// LsAppConfig.unReadMsg and msgCount.
		notice.contentIntent.send();
		ChatActivity chat = next(ChatActivity.class);
		assertEquals(DIET, chat.getToChatUsername());
		assertEquals(0, LsAppConfig.unReadMsg);
		assertEquals(0, msgCount());
		assertEquals(1, list(chat).getAdapter().getCount());
	}

	@Test
	public void aNoticeForTheOpenChatKeepsItAndOneForAnotherDietitianRestartsIt() throws Exception {
		home();
		EMChatManager.getInstance().receiveTextMessage(DIET, "记得喝水");
		idle();
		Notification notice = shadowOf(notices()).getAllNotifications().get(0);
		notice.contentIntent.send();
		ChatActivity chat = next(ChatActivity.class);
		// A second send of the same notice keeps the same chat instance running, unfinished.
		notice.contentIntent.send();
		assertSame(chat, next(ChatActivity.class));
		assertFalse(chat.isFinishing());

		// A notice from another account finishes the open chat, and the next start is a new
		// ChatActivity for that account.
		EMChatManager.getInstance().receiveTextMessage("diet_other", "你好");
		idle();
		shadowOf(notices()).getAllNotifications().get(0).contentIntent.send();
		assertSame(chat, next(ChatActivity.class));
		assertTrue(chat.isFinishing());
		assertEquals("diet_other", next(ChatActivity.class).getToChatUsername());
	}

	/** Android's media provider: it scans the camera's output file and hands back its uri (here the file's own). */
	static class MediaProvider extends ContentProvider {
		/**
		 * Returns the uri of whatever file path it is given under EXTRA_STREAM. The other methods
		 * return empty values, so only calls are answered.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	@Test
	public void takenAndPickedPicturesAreSentAndShown() throws Exception {
		ChatActivity chat = chat();
		Path picture = Paths.get("src/main/res/drawable/p028001.png");
		// Registering under MediaStore.AUTHORITY routes the app's media-store calls to this
		// provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ViewGroup menu = chat.findViewById(R.id.extend_menu); // 拍照, 图片
		menu.getChildAt(0).performClick();
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is copied to the EXTRA_OUTPUT path before the result is delivered, as a
		// camera would write its output.
		Files.copy(picture, Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

		menu.getChildAt(1).performClick();
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked content uri is given an input stream over the same picture.
		shadowOf(app.getContentResolver()).registerInputStream(picked, Files.newInputStream(picture));
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		assertEquals(2, EMChatManager.getInstance().getConversation(DIET).size());
		for (int i = 0; i < 2; i++) {
			ImageView image = row(chat, i).findViewById(R.id.image);
			// Both the taken and the picked picture show as a bitmap 120 px wide.
			assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void messageWhileChatIsInBackgroundPostsNotice() throws Exception {
		chat();
		// Stopping the chat without destroying it still counts as background, so the message posts
		// a notice and msgCount becomes 1.
		chatScreen.pause().stop();
		EMChatManager.getInstance().receiveTextMessage(DIET, "记得喝水");
		idle();
		assertEquals(1, shadowOf(notices()).getAllNotifications().size());
		assertEquals(1, msgCount());
	}
}
