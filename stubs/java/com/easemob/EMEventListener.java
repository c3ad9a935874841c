/*
 * Stand-in for the Easemob IM SDK (its chat service is not rebuilt here): receives the events
 * of EMChatManager on the main thread.
 */
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
