/*
 * Glucometer check-strip notification identified by the single-bit mask 0x0200 (bit 9) and a fixed
 * title.
 */
package com.cynevia.darioandroid.notifications.glucometer;

public class DarioGMNotificationCheckStrip extends DarioGMNotification {
    @Override
    public long getMask() {
        return 0x0200;
    }

    @Override
    public String getNotificationTitle() {
        return "Check Strip";

    }
}
