/*
 * Abstract base class for sync notifications. Each one holds the EventLogSynchronizer passed to
 * its constructor and reports its runtime class name as title, the AUDIT_EVENT type and a zero
 * mask.
 */
package com.cynevia.darioandroid.notifications.sync;

import com.cynevia.darioandroid.communication.sync.EventLogSynchronizer;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

public abstract class DarioNotificationSync extends DarioNotification {
    /**
     * Public final reference set through the subclass constructor. The progress and state
     * notifications read from it while they are being constructed.
     */
    public final EventLogSynchronizer synchronizer;
    public DarioNotificationSync(EventLogSynchronizer synchronizer){
        this.synchronizer=synchronizer;
    }

    @Override
    public String getNotificationTitle() {
        return this.getClass().getName();
    }

    @Override
    public DarioNotificationType getNotificationType() {
        return DarioNotificationType.AUDIT_EVENT;
    }

    @Override
    public long getMask() {
        return 0;
    }
}
