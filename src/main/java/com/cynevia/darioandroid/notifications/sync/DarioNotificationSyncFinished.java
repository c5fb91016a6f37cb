/*
 * Sync notification that carries the synchronizer and an EventLogSyncStats object, stored in a
 * public final field exactly as passed to the constructor.
 */
package com.cynevia.darioandroid.notifications.sync;

import com.cynevia.darioandroid.communication.sync.EventLogSyncStats;
import com.cynevia.darioandroid.communication.sync.EventLogSynchronizer;

public class DarioNotificationSyncFinished extends DarioNotificationSync {
    public final EventLogSyncStats syncStats;
    public DarioNotificationSyncFinished(EventLogSynchronizer synchronizer,
                                         EventLogSyncStats syncStats)
    {
        super(synchronizer);
        this.syncStats=syncStats;
    }
}
