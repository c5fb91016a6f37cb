/*
 * Base class for localization notifications. The title is the runtime class name, so each subclass
 * gets its own title. The type is AUDIT_EVENT and the mask is zero.
 */
package com.cynevia.darioandroid.notifications.loc;

import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

public class DarioNotificationLoc extends DarioNotification {
    public DarioNotificationLoc(){
        super();
    }

    @Override
    public String getNotificationTitle() {
        return getClass().getName();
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
