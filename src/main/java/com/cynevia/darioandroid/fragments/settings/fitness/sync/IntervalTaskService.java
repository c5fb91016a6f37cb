/*
 * Runs onTick repeatedly on a Handler while the service exists. After each tick it reschedules
 * itself using a freshly read getTimeInterval, so an interval change applies from the next tick
 * onward.
 */
package com.cynevia.darioandroid.fragments.settings.fitness.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public abstract class IntervalTaskService extends Service {
    /**
     * Tied to the Looper of the thread that constructs the service, so ticks run on that thread.
     */
    protected final Handler mHandler = new Handler();

    private final Runnable mSyncRunnable = new Runnable() {
        @Override
        public void run() {
            onTick();
            mHandler.postDelayed(mSyncRunnable, getTimeInterval());
        }
    };

    @Override
    public void onCreate() {
        if (isInstantSyncAfterCreate()) {
            mHandler.post(mSyncRunnable);
        } else {
            mHandler.postDelayed(mSyncRunnable, getTimeInterval());
        }
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable ends the loop; without this call, ticks would continue
        // after the service is destroyed.
        mHandler.removeCallbacks(mSyncRunnable);
    }

    protected abstract void onTick();

    protected abstract long getTimeInterval();

    protected boolean isInstantSyncAfterCreate() {
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
