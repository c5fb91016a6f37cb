/*
 * Wraps a Firebase message id as a DarioNotification for an in-app popup action. The id is set
 * once through the constructor and read back by its getter, while the overrides report a zero mask
 * and a null type and title.
 */
package com.cynevia.darioandroid.inapp.popup.notification;

import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

public class InAppActionDarioNotification extends DarioNotification {

    private String firebaseMessageId;

    public InAppActionDarioNotification(String firebaseMessageId) {
        this.firebaseMessageId = firebaseMessageId;
    }

    public String getFirebaseMessageId() {
        return firebaseMessageId;
    }

    @Override
    public long getMask() {
        return 0;
    }

    @Override
    public DarioNotificationType getNotificationType() {
        return null;
    }

    @Override
    public String getNotificationTitle() {
        return null;
    }
}
