/*
 * Sync notification that, alone among these sync notifications, overrides getMode.
 */
package com.cynevia.darioandroid.notifications.sync;

import com.cynevia.darioandroid.communication.sync.EventLogSynchronizer;
import com.cynevia.darioandroid.notifications.DarioNotification;

public class DarioNotificationSyncWillStart extends DarioNotificationSync {
    public DarioNotificationSyncWillStart(EventLogSynchronizer synchronizer) {
        super(synchronizer);
    }

    @Override
    public DarioNotification.Mode getMode() {
        return DarioNotification.Mode.SYNCHRONOUS;
    }

}
