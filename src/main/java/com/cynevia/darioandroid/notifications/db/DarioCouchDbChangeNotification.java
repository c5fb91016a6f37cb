/*
 * Carries a Couchbase Lite database change event to notification listeners for asynchronous
 * delivery. The event is stored as given and returned unchanged by getChangeEvent.
 */
package com.cynevia.darioandroid.notifications.db;

import com.couchbase.lite.Database;

public class DarioCouchDbChangeNotification extends DarioNotificationDb {
    private Database.ChangeEvent mChangeEvent;

    @Override
    public Mode getMode() {
        return Mode.ASYNCHRONOUS;
    }

    public DarioCouchDbChangeNotification(Database.ChangeEvent changeEvent) {
        super();
        mChangeEvent = changeEvent;
    }

    public Database.ChangeEvent getChangeEvent() {
        return mChangeEvent;
    }
}
