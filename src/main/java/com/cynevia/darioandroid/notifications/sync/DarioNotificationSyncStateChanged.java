/*
 * Sync notification that records the synchronizer's sync state at construction.
 */
package com.cynevia.darioandroid.notifications.sync;

import com.cynevia.darioandroid.communication.sync.EventLogSyncState;
import com.cynevia.darioandroid.communication.sync.EventLogSynchronizer;

public class DarioNotificationSyncStateChanged extends DarioNotificationSync {
    public final EventLogSyncState state;
    public DarioNotificationSyncStateChanged(EventLogSynchronizer synchronizer) {
        super(synchronizer);
        // Captured once, so a later state change needs a new notification. A null synchronizer
        // throws here.
        this.state=synchronizer.getSyncState();
    }
}
