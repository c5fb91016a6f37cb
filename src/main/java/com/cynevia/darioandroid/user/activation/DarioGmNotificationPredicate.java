/*
 * Accepts a glucometer notification only when its exact runtime class is in the given list.
 */
package com.cynevia.darioandroid.user.activation;

import com.google.android.gms.common.util.Predicate;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;

import java.util.List;

public class DarioGmNotificationPredicate implements Predicate<DarioGMNotification> {

    private final List<Class<? extends DarioGMNotification>> notificationsToAccept;

    public DarioGmNotificationPredicate(List<Class<? extends DarioGMNotification>> toAccept) {
        notificationsToAccept = toAccept;
    }

    @Override
    public boolean apply(DarioGMNotification notification) {
        // Matching uses getClass, not instanceof, so a subclass of a listed class is rejected.
        return notificationsToAccept.contains(notification.getClass());
    }



}
