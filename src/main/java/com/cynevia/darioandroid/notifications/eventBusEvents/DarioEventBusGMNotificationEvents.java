/*
 * Maps a glucometer device's current state to an event-bus object. RESULT yields
 * GmMeasurementDoneEvent and CONNECT yields GmConnectedEvent; both subclasses carry no data, so
 * receivers tell them apart by type alone.
 */
package com.cynevia.darioandroid.notifications.eventBusEvents;

import com.cynevia.darioandroid.glucometer.DriverDevice;

public class DarioEventBusGMNotificationEvents  {
    public static DarioEventBusGMNotificationEvents getDarioEventBusNotification(DriverDevice device) {
        DarioEventBusGMNotificationEvents darioEventBusBroadcast;
        switch (device.getState()) {
            case RESULT:
                darioEventBusBroadcast = new GmMeasurementDoneEvent();
                break;
            case CONNECT:
                darioEventBusBroadcast = new GmConnectedEvent();
                break;
            // Any other state returns null, so callers must check the result before posting it. A
            // null device or null state throws NullPointerException.
            default:
                darioEventBusBroadcast = null;
        }
        return darioEventBusBroadcast;
    }

    public static class GmMeasurementDoneEvent extends DarioEventBusGMNotificationEvents {
    }

    public static class GmConnectedEvent extends DarioEventBusGMNotificationEvents {
    }
}
