/*
 * Stand-in for the Easemob IM SDK (its chat service is not rebuilt here): one chat message,
 * with the SDK's public direct and status fields.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMMessage {

    public enum Type {
        /**
         * There are only text and image messages here, unlike the Easemob SDK, which also has
         * voice, video, location, file and command messages.
         */
        TXT, IMAGE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, INPROGRESS, SUCCESS, FAIL
    }

    public Direct direct;
    public Status status = Status.CREATE;

    private final Type type;
    private final String from;
    private final String to;
    private final MessageBody body;
    EMCallBack messageStatusCallback;

    EMMessage(Type type, Direct direct, String from, String to, MessageBody body) {
        this.type = type;
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.body = body;
    }

    /** A text message from the signed-in user to the given user, ready for sendMessage. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(Type.TXT, Direct.SEND, EMChatManager.getInstance().getCurrentUser(), to,
                new TextMessageBody(content));
    }

    /** An image message with the picture file at filePath, from the signed-in user to the given user. */
    public static EMMessage createImageSendMessage(String filePath, String to) {
        return new EMMessage(Type.IMAGE, Direct.SEND, EMChatManager.getInstance().getCurrentUser(), to,
                new ImageMessageBody(filePath));
    }

    public Type getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public MessageBody getBody() {
        return body;
    }

    /** Told when the message's sending ends in SUCCESS or FAIL. */
    public void setMessageStatusCallback(EMCallBack callback) {
        messageStatusCallback = callback;
    }
}
