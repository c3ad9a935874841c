/*
 * Stand-in for the EaseUI chat kit (not served by any registry here): the provider of custom
 * chat rows a chat fragment listener may return. The app returns none, so the message list
 * always uses its own rows and this type has no members.
 */
package com.easemob.easeui.widget.chatrow;

/**
 * EaseUI's version declares methods giving custom row types and their rows.
 */
public interface EaseCustomChatRowProvider {
}
