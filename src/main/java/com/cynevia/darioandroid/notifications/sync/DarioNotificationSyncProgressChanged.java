/*
 * Sync notification that takes a snapshot of the synchronizer's progress when it is constructed.
 */
package com.cynevia.darioandroid.notifications.sync;

import com.cynevia.darioandroid.communication.sync.EventLogSynchronizer;

public class DarioNotificationSyncProgressChanged extends DarioNotificationSync {
    public final float progress;
    public DarioNotificationSyncProgressChanged(EventLogSynchronizer synchronizer) {
        super(synchronizer);
        // Read only once, so the field keeps the value from creation time. A null synchronizer
        // throws here.
        this.progress=synchronizer.getProgress();
    }
}
