/*
 * Stand-in for the com.android.http request library (not served by any registry here):
 * the handle of one request sent by RequestManager.sendRequest. The app keeps it only as a
 * return value and calls none of its members.
 */
package com.android.http;

public interface LoadControler {
}
