/*
 * Stand-in for the com.android.http request library (not served by any registry here):
 * sends a request with java.net.HttpURLConnection on a background thread and hands the
 * result to the LoadListener on the main thread. A Map as data is sent as a form-encoded body.
 */
package com.android.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {

    /** Method 1 is POST, as in the library; other values are sent as GET without a body. */
    private static final int METHOD_POST = 1;

    private static RequestManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Calls onStart at once, then sends the request, trying again up to retryTimes more times
     * when the connection fails or times out after timeoutMs milliseconds.
     */
    public LoadControler sendRequest(final int method, final String url, final Object data,
            final Map<String, String> headers, final LoadListener l, final boolean shouldCache,
            final int timeoutMs, final int retryTimes, final int actionId) {
        final Handler main = new Handler(Looper.getMainLooper());
        l.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                for (int attempt = 0; attempt <= retryTimes; attempt++) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(timeoutMs);
                        conn.setReadTimeout(timeoutMs);
                        conn.setUseCaches(shouldCache);
                        for (Map.Entry<String, String> h : headers.entrySet()) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                        if (method == METHOD_POST) {
                            conn.setRequestMethod("POST");
                            byte[] body = encode(data).getBytes("UTF-8");
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded; charset=UTF-8");
                            OutputStream out = conn.getOutputStream();
                            out.write(body);
                            out.close();
                        }
                        final int status = conn.getResponseCode();
                        if (status < 200 || status > 299) {
                            conn.disconnect();
                            error = "Server Response Error (" + status + ")";
                            break;
                        }
                        final byte[] body = read(conn.getInputStream());
                        final Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                        for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                            if (h.getKey() != null) {
                                responseHeaders.put(h.getKey(), TextUtils.join(", ", h.getValue()));
                            }
                        }
                        conn.disconnect();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                l.onSuccess(body, responseHeaders, url, actionId);
                            }
                        });
                        return;
                    } catch (IOException e) {
                        error = e.getMessage() != null ? e.getMessage() : e.toString();
                    }
                }
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onError(message, url, actionId);
                    }
                });
            }
        });
        return new LoadControler() {
        };
    }

    private static String encode(Object data) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
