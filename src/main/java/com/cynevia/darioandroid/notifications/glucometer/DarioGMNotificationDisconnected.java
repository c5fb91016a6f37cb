/*
 * Glucometer disconnect notification using the lowest mask bit, 0x0001 (bit 0), and a fixed title.
 */
package com.cynevia.darioandroid.notifications.glucometer;

public class DarioGMNotificationDisconnected extends DarioGMNotification {
    @Override
    public long getMask() {
        return 0x0001;
    }

    @Override
    public String getNotificationTitle() {
        return "Disconnected";

    }
}
