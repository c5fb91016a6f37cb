/*
 * Asynchronous database change notification carrying identifiers of a changed record and its prior
 * values. Each identifier defaults to -1 when absent.
 */
package com.cynevia.darioandroid.notifications.db;

import com.cynevia.darioandroid.database.event.DarioEventBase;

public class DarioNotificationDbChange  extends DarioNotificationDb {
    @Override
    public Mode getMode() {
        return Mode.ASYNCHRONOUS;
    }

    /**
     * -1 marks a field that was not supplied, and the constructors turn null Long arguments into
     * this value.
     */
    public long date = -1;
    public long eid = -1 ;
    public long sid = -1 ;

    public long odate = -1;
    public long oeid = -1 ;
    public long oosid = -1 ;

    public DarioNotificationDbChange() {
        // empty
    }

    public DarioNotificationDbChange(Long date, Long eid, Long sid) {
        this.date = (date == null) ? -1 : date;
        this.eid = (eid == null) ? -1 : eid;
        this.sid = (sid == null) ? -1 : sid;
    }

    public DarioNotificationDbChange(DarioEventBase DarioEvent) {
        // Copies identifiers from the event, filling odate from getDts(), the same value as date.
        // A null event throws NullPointerException.
        this (DarioEvent.getDts(), DarioEvent.getEid(), DarioEvent.getSid(),DarioEvent.getOeid(),DarioEvent.getDts(),DarioEvent.getOosid());
    }
    public DarioNotificationDbChange(Long date, Long eid, Long sid, Long oeid, Long odate, Long oosid) {
        this (date,eid,sid);
        this.oeid = (oeid == null) ? -1 : oeid;
        this.odate = (odate == null) ? -1 : odate;
        this.oosid = (oosid == null) ? -1 : oosid;
    }

}
