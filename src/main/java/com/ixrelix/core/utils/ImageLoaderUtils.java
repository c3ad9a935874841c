/*
 * Loads network images into ImageViews. The placeholder is set at once, the download and decode
 * run on a shared pool of three threads, and the result is posted back to the main thread. A weak
 * map keeps the last URL requested for each view, and a finished download is applied only if it
 * still matches. A reused view in a list therefore shows its latest image, not whichever download
 * finishes last.
 */
package com.ixrelix.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程下载解码，主线程显示
 */
public class ImageLoaderUtils {
    private static final String TAG = "ImageLoaderUtils";
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Every view update from a finished download goes through this main-looper handler.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /** 每个控件最后请求的地址，列表复用控件时只显示最后一张 */
    private static final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

    public static void loadImageView(String url, ImageView imageView) {
        loadImageView(url, imageView, 0, 0);
    }

    /**
     * @param defaultRes 加载中显示的图片，0 为不显示
     * @param errorRes 地址为空或加载失败时显示的图片，0 为不显示
     */
    public static void loadImageView(final String url, final ImageView imageView, int defaultRes, final int errorRes) {
        // Recorded before the empty check, so an empty URL also cancels an older load: a view
        // asked for A and then for an empty URL drops A's bitmap when it arrives. This method sets
        // images directly, so call it on the main thread.
        requests.put(imageView, url);
        if (StringUtil.isEmpty(url)) {
            if (errorRes != 0) {
                imageView.setImageResource(errorRes);
            }
            return;
        }
        if (defaultRes != 0) {
            imageView.setImageResource(defaultRes);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(requests.get(imageView))) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (errorRes != 0) {
                            imageView.setImageResource(errorRes);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            // The connect and the read each give up after 10 seconds; a timeout becomes a logged
            // IOException and a null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, and the caller treats that
                // like a failed download and shows errorRes.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "load " + url + " failed: " + e);
            return null;
        }
    }
}
