package com.cynevia.darioandroid.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Coalesces update requests: onUpdate runs once on the main thread, the given delay after the
 * last call to update.
 */
public abstract class DelayedUpdateTaskHandler {

    private static final long DEFAULT_DELAY_MILLIS = 500L;

    private final long delayMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            onUpdate();
        }
    };

    public DelayedUpdateTaskHandler() {
        this(DEFAULT_DELAY_MILLIS);
    }

    public DelayedUpdateTaskHandler(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void update() {
        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask, delayMillis);
    }

    protected abstract void onUpdate();
}
