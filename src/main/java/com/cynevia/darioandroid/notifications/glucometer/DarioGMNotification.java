/*
 * Base for glucometer notifications: each is asynchronous, typed GLUCOMETER_EVENT, and may carry a
 * device set after construction through setDevice. Subclasses supply the mask and title.
 */
package com.cynevia.darioandroid.notifications.glucometer;

import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

abstract public class DarioGMNotification extends DarioNotification {
    /**
     * Null until setDevice is called, and subclasses reading it must allow for that.
     */
    private DriverDevice device;

    public DriverDevice getDevice() {
        return device;
    }

    public void setDevice(DriverDevice device) {
        this.device = device;
    }

    @Override
    public Mode getMode() {
        return Mode.ASYNCHRONOUS;
    }

    @Override
    public DarioNotificationType getNotificationType() {
        return DarioNotificationType.GLUCOMETER_EVENT;
    }
}
