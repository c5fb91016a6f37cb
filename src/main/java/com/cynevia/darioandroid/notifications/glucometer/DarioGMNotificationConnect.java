/*
 * Glucometer connect notification with the single-bit mask 0x0008 (bit 3) and a fixed title.
 */
package com.cynevia.darioandroid.notifications.glucometer;

public class DarioGMNotificationConnect extends DarioGMNotification {

    @Override
    public long getMask() {
        return 0x0008;
    }

    @Override
    public String getNotificationTitle() {
        return "Connect";

    }
}
