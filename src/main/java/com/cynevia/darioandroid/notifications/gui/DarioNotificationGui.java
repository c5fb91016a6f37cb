/*
 * Base class for GUI notifications. Each instance reports its runtime class name as its title, the
 * AUDIT_EVENT type and a mask of zero unless a subclass overrides these methods, so subclasses
 * only need to add a payload.
 */
package com.cynevia.darioandroid.notifications.gui;

import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

public class DarioNotificationGui extends DarioNotification{
    public DarioNotificationGui(){
        super();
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
