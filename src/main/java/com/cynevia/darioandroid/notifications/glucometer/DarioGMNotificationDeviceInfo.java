/*
 * Glucometer device-info notification identified by the single-bit mask 0x0010 (bit 4) and a fixed
 * title.
 */
package com.cynevia.darioandroid.notifications.glucometer;

public class DarioGMNotificationDeviceInfo extends DarioGMNotification {

    @Override
    public long getMask() {
        return 0x0010;
    }

    @Override
    public String getNotificationTitle() {
        return "Device Info";
    }
}
