/*
 * Stand-in for the Easemob IM SDK (its chat service is not rebuilt here): the result of an
 * asynchronous call, delivered on the main thread.
 */
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onProgress(int progress, String status);

    void onError(int code, String error);
}
