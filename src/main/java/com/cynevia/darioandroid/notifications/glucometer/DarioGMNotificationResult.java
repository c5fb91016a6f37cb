/*
 * Glucometer result notification with mask 0x0400 (bit 10). Its title embeds the device's measure
 * result, or "(NULL)" when no device is set.
 */
package com.cynevia.darioandroid.notifications.glucometer;

import com.cynevia.darioandroid.glucometer.DriverDevice;

public class DarioGMNotificationResult extends DarioGMNotification {

    @Override
    public String getNotificationTitle() {
        DriverDevice dvc = getDevice();
        return "Result:" + (dvc == null ? "(NULL)" : dvc.getMeasureResult());
    }

    @Override
    public long getMask() {
        return 0x0400;
    }
}
