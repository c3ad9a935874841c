/*
 * Stand-in for the Easemob IM SDK (its chat service is not rebuilt here): a text body. Its
 * toString() is txt:"<message>", the form the app's MessageHelp cuts its JSON out of.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}
