/*
 * Glucometer measuring notification with the single-bit mask 0x0100 (bit 8) and a fixed title.
 */
package com.cynevia.darioandroid.notifications.glucometer;

public class DarioGMNotificationMeasuring extends DarioGMNotification {
    @Override
    public long getMask() {
        return 0x0100;
    }

    @Override
    public String getNotificationTitle() {
        return "Measuring";
    }
}
