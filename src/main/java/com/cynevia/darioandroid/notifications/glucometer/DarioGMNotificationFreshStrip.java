/*
 * Glucometer fresh-strip notification identified by the single-bit mask 0x0040 (bit 6) and a fixed
 * title.
 */
package com.cynevia.darioandroid.notifications.glucometer;

public class DarioGMNotificationFreshStrip extends DarioGMNotification {

    @Override
    public long getMask() {
        return 0x0040;
    }

    @Override
    public String getNotificationTitle() {
        return "Fresh Strip";

    }
}
