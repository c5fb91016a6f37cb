/*
 * Wraps a Couchbase Lite replication change event as an asynchronous database notification.
 */
package com.cynevia.darioandroid.notifications.db;

import com.couchbase.lite.replicator.Replication;

public class DarioNotificationCouchDBUpdate extends DarioNotificationDb {
    private Replication.ChangeEvent mChangeEvent;

    @Override
    public Mode getMode() {
        return Mode.ASYNCHRONOUS;
    }

    public DarioNotificationCouchDBUpdate(Replication.ChangeEvent changeEvent) {
        super();
        mChangeEvent = changeEvent;
    }

    /**
     * Leaves mChangeEvent null, so getChangeEvent returns null for notifications built this way.
     */
    public DarioNotificationCouchDBUpdate() {

    }

    public Replication.ChangeEvent getChangeEvent() {
        return mChangeEvent;
    }
}
