/*
 * Shared image loader for bundled assets. A cache hit returns the drawable at once. A miss returns
 * null and queues a decode on one background thread. Its result goes into the cache and to the
 * callback on the main thread. Because the single executor runs decodes in order, requests are
 * served in the order they arrive.
 */
package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes bundled asset images off the main thread and keeps the most recent in memory.
 */
public final class ImageCache implements BitmapLoader {
    /**
     * Created once by getInstance, which is synchronized so that two first callers can't each
     * build one.
     */
    private static ImageCache instance;

    private final Context context;
    /**
     * This LruCache counts entries, not bytes, so it holds at most 16 drawables and evicts the
     * least recently used.
     */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<>(16);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCache(Context context) {
        // Keeps the application context, so the shared instance doesn't hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null)
            instance = new ImageCache(context);
        return instance;
    }

    /**
     * Returns the cached drawable of the asset; otherwise null, and the callback gets the drawable
     * on the main thread once it is decoded.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final BitmapLoader.Callback callback) {
        final BitmapDrawable cached = cache.get(assetPath);
        if (cached != null)
            return cached;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = context.getAssets().open(assetPath)) {
                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both the cache write and the callback run on the main thread, so the
                            // callback may touch views.
                            cache.put(assetPath, drawable);
                            callback.onBitmapLoaded(drawable);
                        }
                    });
                } catch (IOException e) {
                    // A failed asset open is only logged, and the callback is not called for it.
                    e.printStackTrace();
                }
            }
        });
        return null;
    }
}
