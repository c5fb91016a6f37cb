/*
 * Glucometer battery-data notification whose mask 0x10000 is bit 16, the highest mask shown here.
 */
package com.cynevia.darioandroid.notifications.glucometer;

public class DarioGMNotificationBatteryData extends DarioGMNotification {
    @Override
    public long getMask() {
        return 0x10000;
    }

    @Override
    public String getNotificationTitle() {
        return "Battery Data";
    }
}
