/*
 * Stand-in for the EaseUI chat kit (not served by any registry here): starts the in-process
 * chat SDK stand-in.
 */
package com.easemob.easeui.controller;

import android.content.Context;

import com.easemob.chat.EMChat;

public class EaseUI {

    private static final EaseUI instance = new EaseUI();

    public static EaseUI getInstance() {
        return instance;
    }

    /** Starts the chat SDK, so that EMChatManager.getInstance() answers from here on. */
    public void init(Context context) {
        EMChat.getInstance().init(context);
    }
}
