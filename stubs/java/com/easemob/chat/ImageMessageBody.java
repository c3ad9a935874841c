/*
 * Stand-in for the Easemob IM SDK (its chat service is not rebuilt here): the body type of a
 * picture message. The stand-in sends and receives text only, so it holds nothing.
 */
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {
}
