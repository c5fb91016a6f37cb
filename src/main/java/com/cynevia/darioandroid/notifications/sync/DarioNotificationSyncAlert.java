/*
 * Sync notification with an int alert type. Two constants are defined, but the constructor stores
 * whatever int it is given.
 */
package com.cynevia.darioandroid.notifications.sync;

import com.cynevia.darioandroid.communication.sync.EventLogSynchronizer;

public class DarioNotificationSyncAlert extends DarioNotificationSync {

    public static final int TYPE_RECOMENDATION = 0x00;
    public static final int TYPE_NOSYNC_FORLONG = 0x01;
    /**
     * The constructor, the only one, always overwrites this default initializer.
     */
    int alertType = TYPE_RECOMENDATION;

    public DarioNotificationSyncAlert(EventLogSynchronizer synchronizer, int alertType) {
        super(synchronizer);
        this.alertType = alertType;

    }

    public int getAlertType() {
        return alertType;
    }
}
