/*
 * Glucometer bad-strip notification identified by the single-bit mask 0x0080 (bit 7) and a fixed
 * title.
 */
package com.cynevia.darioandroid.notifications.glucometer;

public class DarioGMNotificationBadStrip extends DarioGMNotification {

    @Override
    public long getMask() {
        return 0x0080;
    }

    @Override
    public String getNotificationTitle() {
        return "Bad Strip";

    }
}
