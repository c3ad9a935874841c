/*
 * Runs at application start and publishes itself as the static instance. It caches the
 * notification manager for ChatUtil, initialises the chat UI layer and, when the chat manager
 * exists, registers one global event listener. Each new-message event becomes a local notification
 * through ChatUtil.send. The notification uses the message text when the body is text, and a fixed
 * fallback line otherwise.
 */
package com.lorvatro.jn100.lemeng.app;

import android.app.NotificationManager;
import android.content.Context;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.controller.EaseUI;
import com.lorvatro.jn100.lemeng.utils.ChatUtil;
import com.ixrelix.core.app.CoreApplication;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.StringUtil;

public class LsApplication extends CoreApplication {
	
	public static LsApplication appContext = null;
	
	/**
	 * 发消息的用户名（ID）
	 */
	private String fromUserName = "";

    /**
     * Returns the same object as getApp, typed as the core base class.
     */
    static public CoreApplication getInstance() {
        return LsApplication.getApp();
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	// Set right after super.onCreate, so getApp returns this system-created instance
    	// instead of building its own.
    	appContext = this;
    	ChatUtil.nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	//初始化IM
        EaseUI.getInstance().init(this);
        // 设置全局监听
        if(EMChatManager.getInstance() != null){
        	// When the chat manager instance is null, no listener is registered and incoming
        	// messages raise no notification.
        	EMChatManager.getInstance().registerEventListener(new EMEventListener() {
					
					@Override
					public void onEvent(EMNotifierEvent event) {
						if(event.getEvent().equals(EMNotifierEvent.Event.EventNewMessage)){
							//有一条消息来了
							String msg = "";
							if(event.getData() instanceof EMMessage){
								EMMessage message = (EMMessage)event.getData();
								// fromUserName is a field, so it keeps the sender of the last
								// EMMessage, and an event whose data is not an EMMessage reuses
								// that earlier sender.
								fromUserName = message.getFrom();
								MessageBody body = message.getBody();
								if(body instanceof TextMessageBody){
									TextMessageBody textBody = (TextMessageBody)body;
									msg = textBody.getMessage();
								}
							}
							LogUtils.i("营养师[" + fromUserName + "]发来消息：" + msg);
							//进行消息推送
							if(StringUtil.isEmpty(msg)){
								// An empty msg covers both non-text bodies and non-EMMessage data,
								// and both give the generic notice; a text such as "hi" is sent as
								// "新消息：hi".
								msg = "您有一条来自营养师的未读消息！";
								ChatUtil.send(msg, 0, fromUserName);
							} else {
								ChatUtil.send("新消息：" + msg, 0, fromUserName);
							}
						}
					}
				});
        }
    	
    }

	static synchronized public LsApplication getApp() {
        if (appContext == null) {
        	appContext = new LsApplication();
        	LogUtils.i("app居然能为空！！！");
        }
        return appContext;
    }
}
