/*
 * Sync notification with no fields of its own. It forwards the synchronizer to the parent.
 */
package com.cynevia.darioandroid.notifications.sync;

import com.cynevia.darioandroid.communication.sync.EventLogSynchronizer;

public class DarioNotificationSyncNeedStartSync extends DarioNotificationSync {
    public DarioNotificationSyncNeedStartSync(EventLogSynchronizer synchronizer) {
        super(synchronizer);
    }
}
