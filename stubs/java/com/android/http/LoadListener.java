/*
 * Stand-in for the com.android.http request library (not served by any registry here):
 * the callbacks of one request, all run on the main thread.
 */
package com.android.http;

import java.util.Map;

public interface LoadListener {

    /** Called before the request is sent. */
    void onStart();

    /** Called with the raw body and the response headers of a 2xx answer. */
    void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId);

    /** Called when the request failed after its retries, or the server answered non-2xx. */
    void onError(String errorMsg, String url, int actionId);
}
