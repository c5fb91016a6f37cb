package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;

/**
 * Runnable that logs and stores the given device state values.
 */
public final class ForegroundFeatureSyncTask implements Runnable {
    final Context context;
    final ContentValues values;
    /**
     * Instantiates a new Foreground feature sync task.
     *
     * @param context the context of the application.
     * @param values  the device state values to log.
     */
    public ForegroundFeatureSyncTask(final Context context, final ContentValues values) {

        this.context = context;
        this.values = values;
    }

    /**
     * Inserts on whatever thread runs this task. Null values are ignored by logContentValues.
     */
    @Override
    public final void run() {
        DeviceStateMonitor.logContentValues(context, values);
    }
}
