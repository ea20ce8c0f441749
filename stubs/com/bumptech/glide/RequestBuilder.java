// Stand-in for com.bumptech.glide.RequestBuilder (Glide 4, not served by Maven Central).
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one image URL into an ImageView: the bytes are read and decoded on a background thread
 * and the bitmap is set on the main thread. A view that has since been given another URL (a
 * recycled list row) keeps the newer one. There is no cache.
 */
public class RequestBuilder {

    private static final String TAG = "Glide";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "glide-load");
        thread.setDaemon(true);
        return thread;
    });
    /** The URL each view was last asked to show. */
    private static final Map<ImageView, String> TARGETS = new WeakHashMap<>();

    private final String url;

    RequestBuilder(String url) {
        this.url = url;
    }

    public void into(final ImageView view) {
        synchronized (TARGETS) {
            TARGETS.put(view, url);
        }
        if (url == null || url.isEmpty()) {
            view.setImageDrawable(null);
            return;
        }
        EXECUTOR.execute(() -> {
            final Bitmap bitmap;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.w(TAG, "load failed: " + url, e);
                return;
            }
            view.post(() -> {
                synchronized (TARGETS) {
                    if (!url.equals(TARGETS.get(view))) {
                        return;
                    }
                }
                view.setImageBitmap(bitmap);
            });
        });
    }
}
