/*
 * Glucometer no-strip notification with the single-bit mask 0x0020 (bit 5) and a fixed title.
 */
package com.cynevia.darioandroid.notifications.glucometer;

public class DarioGMNotificationNoStrip extends DarioGMNotification {
    @Override
    public long getMask() {
        return 0x0020;
    }

    @Override
    public String getNotificationTitle() {
        return "No Strip";

    }
}
