/*
 * Field holder for a static instance, a WifiScanner and a PendingIntent.
 */
package com.lorvivel.sync;

import android.app.PendingIntent;

public final class ScanScheduler {
    public static ScanScheduler instance;
    public WifiScanner callback;
    public PendingIntent pendingIntent;
}
