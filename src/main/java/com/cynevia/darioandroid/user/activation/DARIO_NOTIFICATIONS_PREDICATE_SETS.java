/*
 * Three named sets of glucometer notification classes, each returned as a
 * DarioGmNotificationPredicate that accepts only those classes. Every get() call builds a new
 * unmodifiable list and a new predicate. The sets nest: the two meter-error classes are also in
 * the four non-approved-device classes, and those four are also in the seven non-activated-user
 * classes.
 */
package com.cynevia.darioandroid.user.activation;

import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationBatteryData;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationConnect;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationDeviceInfo;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationDisconnected;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationJckConnected;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationShutDown;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationSignalIntegrity;

import java.util.ArrayList;
import java.util.Collections;

public enum DARIO_NOTIFICATIONS_PREDICATE_SETS {
    NOTIFICATIONS_ALLOWED_FOR_NON_ACTIVATED_USER {
        @Override
        public DarioGmNotificationPredicate get() {
            // The list is wrapped as unmodifiable, so callers of the predicate cannot change the
            // accepted set.
            return new DarioGmNotificationPredicate(Collections.unmodifiableList(new ArrayList<Class<? extends DarioGMNotification>>() {{
                add(DarioGMNotificationJckConnected.class);
                add(DarioGMNotificationDisconnected.class);
                add(DarioGMNotificationConnect.class);
                add(DarioGMNotificationDeviceInfo.class);
                add(DarioGMNotificationBatteryData.class);
                add(DarioGMNotificationShutDown.class);
                add(DarioGMNotificationSignalIntegrity.class);

            }}));
        }
    },
    NOTIFICATIONS_ALLOWED_FOR_NON_APPROVED_DEVICES {
        @Override
        public DarioGmNotificationPredicate get() {
            return new DarioGmNotificationPredicate(Collections.unmodifiableList(new ArrayList<Class<? extends DarioGMNotification>>() {{
                add(DarioGMNotificationDisconnected.class);
                add(DarioGMNotificationBatteryData.class);
                add(DarioGMNotificationShutDown.class);
                add(DarioGMNotificationSignalIntegrity.class);

            }}));
        }
    },
    NOTIFICATIONS_ERROR_FROM_METER {
        @Override
        public DarioGmNotificationPredicate get() {
            return new DarioGmNotificationPredicate(Collections.unmodifiableList(new ArrayList<Class<? extends DarioGMNotification>>() {{
                add(DarioGMNotificationShutDown.class);
                add(DarioGMNotificationSignalIntegrity.class);

            }}));
        }
    };

    /**
     * Each constant supplies its own list of accepted notification classes through this method.
     */
    public abstract DarioGmNotificationPredicate get();
}
