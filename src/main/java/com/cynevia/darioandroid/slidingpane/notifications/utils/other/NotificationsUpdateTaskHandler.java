/*
 * Debounces update requests on the creating thread's Looper: each update() cancels any pending run
 * and reposts it 500 ms later, so a burst of calls gives one onUpdate after the last call. run
 * calls onUpdate and then removes any copy of itself posted meanwhile, so an update() made inside
 * onUpdate is cancelled.
 */
package com.cynevia.darioandroid.slidingpane.notifications.utils.other;

import android.os.Handler;

public abstract class NotificationsUpdateTaskHandler implements Runnable {

    private static final long UPDATE_DELAY_TIME = 500;

    private Handler mHandler = new Handler();

    public void update() {
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, UPDATE_DELAY_TIME);
    }

    @Override
    public final void run() {
        onUpdate();
        mHandler.removeCallbacks(this);
    }

    public abstract void onUpdate();

}
