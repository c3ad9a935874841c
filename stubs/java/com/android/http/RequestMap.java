/*
 * Stand-in for the com.android.http request library (not served by any registry here):
 * the form fields of a request. RequestManager sends them as an
 * application/x-www-form-urlencoded body.
 */
package com.android.http;

import java.util.LinkedHashMap;

public class RequestMap extends LinkedHashMap<String, String> {
}
