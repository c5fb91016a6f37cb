/*
 * Base for database notifications. Every subclass reports as an AUDIT_EVENT with mask 0, and its
 * title is its own fully qualified class name unless it overrides the title.
 */
package com.cynevia.darioandroid.notifications.db;

import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

public class DarioNotificationDb extends DarioNotification {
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
