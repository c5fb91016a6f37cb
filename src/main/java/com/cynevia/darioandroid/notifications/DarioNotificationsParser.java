/*
 * Maps a glucometer device's current state to a newly created glucometer notification.
 * getDarioNotification switches on device.getState(), creates the matching DarioGMNotification
 * subclass, and attaches the device to it so observers can read device data from the notification.
 * States with no case, including any added later, fall through to default and yield null. A null
 * device, or a null state, throws NullPointerException before any mapping happens. The device is
 * set only on a created notification, so a null result carries no device.
 */
package com.cynevia.darioandroid.notifications;

import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationBadStrip;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationBatteryData;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationCheckStrip;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationConnect;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationDeviceInfo;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationDisconnected;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationFreshStrip;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationJckConnected;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationMeasuring;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationNoStrip;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationResult;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationShutDown;

public class DarioNotificationsParser {
    public static DarioGMNotification getDarioNotification(final DriverDevice device){
        DarioGMNotification res= null;

        // Each case creates a new instance; no notification object is reused between calls.
        switch (device.getState()) {
            case RESULT:
                res = new DarioGMNotificationResult();
                break;
            case MEASURING:
                res = new DarioGMNotificationMeasuring();
                break;
            // The CLEAN_STRIP state is reported as a fresh-strip notification.
            case CLEAN_STRIP:
                res = new DarioGMNotificationFreshStrip();
                break;
            case CONNECT:
                res = new DarioGMNotificationConnect();
                break;
            case JCK_CONNECTED:
                res = new DarioGMNotificationJckConnected();
                break;
            case DISCONNECTED:
                res = new DarioGMNotificationDisconnected();
                break;
            case NO_STRIP:
                res = new DarioGMNotificationNoStrip();
                break;
            case BAD_STRIP:
                res = new DarioGMNotificationBadStrip();
                break;
            case CHECK_STRIP:
                res = new DarioGMNotificationCheckStrip();
                break;
            case SHUTDOWN:
                res = new DarioGMNotificationShutDown();
                break;
            case DEVICE_INFO:
                res = new DarioGMNotificationDeviceInfo();
                break;
            case BATTERY_DATA:
                res = new DarioGMNotificationBatteryData();
                break;

            // Unmapped states leave res null.
            default:
                break;
        }

        if (null!=res ){
            res.setDevice(device);
        }
        // Callers must handle null for states with no case above.
        return res;
    }
}
