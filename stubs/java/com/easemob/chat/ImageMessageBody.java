/*
 * Stand-in for the Easemob IM SDK (its chat service is not rebuilt here): the body of a
 * picture message: the path of its picture file on this device.
 */
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {

    private final String localUrl;

    public ImageMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
