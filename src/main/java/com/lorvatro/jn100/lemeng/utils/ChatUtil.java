/*
 * Posts a notification for an incoming chat message and keeps the unread count in preferences. nm
 * is assigned outside this class, and until then send does nothing.
 */
package com.lorvatro.jn100.lemeng.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.ChatActivity;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.app.LsApplication;
import com.ixrelix.core.utils.PreferenceUtil;

/**
 * 营养师新消息通知
 */
public class ChatUtil {

	public static NotificationManager nm;

	/**
	 * 发出新消息通知，点击后打开与fromUser的聊天；免打扰模式下或正在与fromUser聊天时不通知
	 */
	public static void send(String msg, int notifyId, String fromUser) {
		// When this preference is true, no notification is posted.
		if (nm == null || PreferenceUtil.getBoolean("ems_new_message_notifier", false)) {
			return;
		}
		// No notification is posted when the chat with this sender is open and its fragment is
		// resumed.
		if (ChatActivity.activityInstance != null && fromUser.equals(ChatActivity.activityInstance.getToChatUsername())
				&& ChatActivity.activityInstance.getSupportFragmentManager().findFragmentById(R.id.container).isResumed()) {
			return;
		}
		Context ctx = LsApplication.appContext;
		// The count is raised and saved before the notification is built, so the value passed
		// below includes this message.
		LsAppConfig.unReadMsg++;
		PreferenceUtil.putInt("msgCount", LsAppConfig.unReadMsg);

		Intent intent = new Intent(ctx, ChatActivity.class);
		intent.putExtra("userId", fromUser);
		// This flag lets the activity start from the application context, which is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using notifyId as the request code gives one PendingIntent per id, and
		// FLAG_UPDATE_CURRENT replaces its extras with this sender.
		PendingIntent pi = PendingIntent.getActivity(ctx, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notice = new Notification.Builder(ctx)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(ctx.getString(R.string.app_name))
				.setContentText(msg)
				.setTicker(msg)
				.setAutoCancel(true)
				.setContentIntent(pi)
				.build();
		// Posting again with the same notifyId replaces the earlier notification.
		nm.notify(notifyId, LSUtil.getMiUiNotification(ctx, notice, LsAppConfig.unReadMsg));
	}
}
