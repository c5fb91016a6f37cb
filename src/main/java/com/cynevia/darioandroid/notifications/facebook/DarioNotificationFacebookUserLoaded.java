/*
 * Asynchronous notification with no payload, reported as an audit event through the database
 * notification base.
 */
package com.cynevia.darioandroid.notifications.facebook;

import com.cynevia.darioandroid.notifications.db.DarioNotificationDb;

public class DarioNotificationFacebookUserLoaded extends DarioNotificationDb {
    @Override
    public Mode getMode() {
        return Mode.ASYNCHRONOUS;
    }
}
