/*
 * Stand-in for the Easemob IM SDK (its chat service is not rebuilt here): the content of a
 * message.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
