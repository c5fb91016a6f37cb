/*
 * Glucometer notification titled "Jack Connected", identified by the single-bit mask 0x0002 (bit
 * 1) and carrying no payload.
 */
package com.cynevia.darioandroid.notifications.glucometer;

public class DarioGMNotificationJckConnected extends DarioGMNotification {

    @Override
    public long getMask() {
        return 0x0002;
    }

    @Override
    public String getNotificationTitle() {
        return "Jack Connected";

    }

}
