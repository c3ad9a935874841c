/*
 * Stand-in for the Easemob IM SDK (its chat service is not rebuilt here): starts the in-process
 * chat manager and tells whether a user is signed in.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    /** Starts a new, empty chat manager for this process. */
    public void init(Context context) {
        EMChatManager.instance = new EMChatManager(context);
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance() != null && EMChatManager.getInstance().getCurrentUser() != null;
    }
}
