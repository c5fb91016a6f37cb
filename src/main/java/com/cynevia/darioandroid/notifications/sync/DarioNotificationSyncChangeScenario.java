/*
 * Sync notification with no payload of its own beyond the synchronizer passed to the parent.
 */
package com.cynevia.darioandroid.notifications.sync;

import com.cynevia.darioandroid.communication.sync.EventLogSynchronizer;

public class DarioNotificationSyncChangeScenario extends DarioNotificationSync{
    public DarioNotificationSyncChangeScenario(EventLogSynchronizer synchronizer) {
        super(synchronizer);
    }
}
