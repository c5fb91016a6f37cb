package com.cynevia.darioandroid.notifications.audit;

import com.cynevia.darioandroid.notifications.DarioNotification;

/**
 * Base of the audit notifications (login, logout): each names the audited event.
 */
public abstract class DarioNotificationAudit extends DarioNotification {

    private String event;

    protected void setEvent(String event) {
        this.event = event;
    }
}
