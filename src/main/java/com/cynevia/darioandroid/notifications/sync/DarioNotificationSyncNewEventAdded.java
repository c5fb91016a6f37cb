/*
 * Notification about a newly added DarioEventBase. Unlike the other sync notifications it extends
 * DarioNotification directly, so it holds no synchronizer. It reports its class name as title, the
 * AUDIT_EVENT type and a zero mask.
 */
package com.cynevia.darioandroid.notifications.sync;

import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

public class DarioNotificationSyncNewEventAdded extends DarioNotification{
    private DarioEventBase mEvent;

    public DarioNotificationSyncNewEventAdded(DarioEventBase added){
        mEvent=added;
    }

    @Override
    public String getNotificationTitle() {
        return this.getClass().getName();
    }

    @Override
    public DarioNotificationType getNotificationType() {
        return DarioNotificationType.AUDIT_EVENT;
    }

    public DarioEventBase getEvent(){
        return mEvent;
    }

    @Override
    public long getMask() {
        return 0;
    }
}
