package com.lorvivel.sync;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public final class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    @Override
    protected final int sizeOf(String key, Bitmap value) {
        // Measured in KiB to match maxSize. Example: 4000 row bytes × 300 rows = 1200000 bytes →
        // 1171.
        return (value.getRowBytes() * value.getHeight()) / 1024;
    }

    private BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    public BitmapLruCache() {
        // Budget is one eighth of the max heap in KiB. Example: a 64 MiB heap gives 65536 / 8 =
        // 8192 KiB.
        this((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
    }

    @Override
    public final Bitmap getBitmap(String key) {
        return this.get(key);
    }

    @Override
    public final void putBitmap(String key, Bitmap bitmap) {
        this.put(key, bitmap);
    }
}
