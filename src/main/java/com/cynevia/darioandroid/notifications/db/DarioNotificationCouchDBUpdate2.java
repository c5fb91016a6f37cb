package com.cynevia.darioandroid.notifications.db;

import com.couchbase.lite.replicator.Replication;

public class DarioNotificationCouchDBUpdate2 extends DarioNotificationDb {
    private Replication.ChangeEvent mChangeEvent;

    @Override
    public Mode getMode() {
        return Mode.ASYNCHRONOUS;
    }

    public DarioNotificationCouchDBUpdate2(Replication.ChangeEvent changeEvent) {
        super();
        mChangeEvent = changeEvent;
    }

    /**
     * Leaves the change event unset, so getChangeEvent returns null for notifications created this
     * way.
     */
    public DarioNotificationCouchDBUpdate2() {

    }

    public Replication.ChangeEvent getChangeEvent() {
        return mChangeEvent;
    }
}
