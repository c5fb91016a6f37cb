/*
 * Groups three string values, closeId, osid and eid, each set once by the constructor.
 */
package com.cynevia.darioandroid.communication.sync;

class SyncPullSortOrder {
    String closeId;
    String osid;
    String eid;

    public SyncPullSortOrder(String closeId, String osid, String eid) {
        this.closeId = closeId;
        this.osid = osid;
        this.eid = eid;
    }

}
