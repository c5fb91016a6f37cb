package com.lorvivel.sync;

import android.content.Context;

import java.lang.ref.SoftReference;

/**
 * Holds a soft reference to a context.
 */

public final class ContextHolder {
    /**
     * get() may return null once the context is cleared under memory pressure.
     */
    public SoftReference<Context> context;

    public ContextHolder(Context context) {
        this.context = new SoftReference<>(context);
    }
}
