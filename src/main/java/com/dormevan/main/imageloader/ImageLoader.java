/*
 * A load first looks in a process-wide LRU cache keyed by URL and decode size. On a miss it queues
 * a job on a shared pool of three threads. The job downloads the bytes, decodes them (sampled down
 * for thumbnails), optionally caches the bitmap, then posts it to the view through a handler on
 * the main looper. The cache and the pool are static, so every instance shares them. A failed
 * download is logged and a picture that cannot be decoded is dropped; in both cases the view is
 * left unchanged.
 */
package com.dormevan.main.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from their file URLs off the main thread and sets them on the views on the main
 * thread. Decoded pictures may be kept in memory, keyed by URL.
 */
public class ImageLoader {

    private static final int THUMB_SIZE = 200;
    /**
     * Capacity 32 counts entries, not bytes, because sizeOf is not overridden: at most 32 bitmaps
     * of any size are kept.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<>(32);
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final Handler mainHandler;

    public ImageLoader(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void displayImage(String url, ImageView imageView, boolean cache) {
        load(url, imageView, cache, 1);
    }

    /**
     * As displayImage; with thumb set, the picture is decoded at a reduced size.
     */
    public void displayThumbImage(String url, ImageView imageView, boolean cache, boolean thumb) {
        load(url, imageView, cache, thumb ? THUMB_SIZE : 1);
    }

    private void load(final String url, final ImageView imageView, final boolean cache, final int maxSide) {
        // The size is part of the key, so the thumbnail and the full picture for one URL are
        // cached apart, e.g. "u#200" and "u#1".
        final String key = url + "#" + maxSide;
        // With cache false the cache is not read here and not written after decoding.
        Bitmap cached = cache ? memoryCache.get(key) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = decode(download(url), maxSide);
                    if (bitmap == null) {
                        return;
                    }
                    if (cache) {
                        memoryCache.put(key, bitmap);
                    }
                    // Views may only be changed on the main thread, so the bitmap is handed over
                    // through the handler.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Log.w("ImageLoader", "Cannot load " + url, e);
                }
            }
        });
    }

    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * maxSide 1 keeps the full size; otherwise the picture is sampled down until its longer side
     * fits maxSide.
     */
    private static Bitmap decode(byte[] data, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSide > 1) {
            // The first pass reads only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Example: a 1600x1200 picture with maxSide 200 gives 800, 400 and 200, all at least
            // 200, so sample reaches 8. The next step gives 100, which ends the loop, and the
            // result is about 200x150.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            // A fresh Options clears inJustDecodeBounds, so the second pass decodes pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
