/*
 * Stand-in for the Easemob IM SDK (its chat server and sign-in are not rebuilt here): an
 * in-process chat service. It keeps each peer's conversation in memory, "sends" a message by
 * storing it, and hands incoming messages (see receiveTextMessage) to the registered listeners.
 * Callbacks and events run on the main thread.
 */
package com.easemob.chat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private static final int ERROR_EMPTY_ACCOUNT = 1;
    private static final int ERROR_NOT_LOGGED_IN = 2;

    static EMChatManager instance;

    private final Handler handler;
    private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
    private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();
    private String currentUser;

    EMChatManager(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /** The manager started by EMChat.init, or null before it. */
    public static EMChatManager getInstance() {
        return instance;
    }

    String getCurrentUser() {
        return currentUser;
    }

    public void registerEventListener(EMEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /** Signs the user in; only an empty user name or password is refused. */
    public void login(final String username, final String password, final EMCallBack callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty name and password succeed without a server, unlike the Easemob
                // SDK, which checks them with its chat server.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    callback.onError(ERROR_EMPTY_ACCOUNT, "user name or password is empty");
                } else {
                    currentUser = username;
                    callback.onSuccess();
                }
            }
        });
    }

    public void logout(final EMCallBack callback) {
        currentUser = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /** The messages exchanged with the given user, oldest first. */
    public List<EMMessage> getConversation(String username) {
        // This returns a copied list of messages, unlike the Easemob SDK, where getConversation
        // returns an EMConversation object.
        List<EMMessage> messages = conversations.get(username);
        return messages == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(messages);
    }

    /** Deletes every message exchanged with the given user; false if there were none. */
    public boolean clearConversation(String username) {
        return conversations.remove(username) != null;
    }

    /**
     * Stores the message in the conversation with its receiver and moves it to INPROGRESS, then
     * to SUCCESS (FAIL when nobody is signed in), telling the message's status callback and the
     * given callback (may be null).
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        addToConversation(message.getTo(), message);
        message.status = EMMessage.Status.INPROGRESS;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Success here depends only on someone being signed in and the message goes
                // nowhere, unlike the Easemob SDK, which sends it through its chat server and can
                // fail on network errors.
                boolean sent = currentUser != null;
                message.status = sent ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
                for (EMCallBack cb : new EMCallBack[] { message.messageStatusCallback, callback }) {
                    if (cb != null && sent) {
                        cb.onSuccess();
                    } else if (cb != null) {
                        cb.onError(ERROR_NOT_LOGGED_IN, "not logged in");
                    }
                }
            }
        });
    }

    /**
     * Delivers a text message from the given user to the signed-in user, as the chat server
     * would: it joins that user's conversation and every listener gets it as EventNewMessage.
     * Nothing in the app calls this; it is how a test (or a future transport) plays the peer.
     */
    public EMMessage receiveTextMessage(String from, String text) {
        final EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE, from,
                currentUser, new TextMessageBody(text));
        message.status = EMMessage.Status.SUCCESS;
        handler.post(new Runnable() {
            @Override
            public void run() {
                addToConversation(message.getFrom(), message);
                for (EMEventListener listener : listeners) {
                    listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
                }
            }
        });
        return message;
    }

    private void addToConversation(String username, EMMessage message) {
        List<EMMessage> messages = conversations.get(username);
        if (messages == null) {
            messages = new ArrayList<EMMessage>();
            conversations.put(username, messages);
        }
        messages.add(message);
    }
}
