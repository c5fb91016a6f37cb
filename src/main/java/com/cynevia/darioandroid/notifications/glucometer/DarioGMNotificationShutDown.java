/*
 * Glucometer shutdown notification with the single-bit mask 0x2000 (bit 13) and a fixed title.
 */
package com.cynevia.darioandroid.notifications.glucometer;

public class DarioGMNotificationShutDown extends DarioGMNotification {
    @Override
    public long getMask() {
        return 0x2000;
    }

    @Override
    public String getNotificationTitle() {
        return "Shutdown";

    }
}
