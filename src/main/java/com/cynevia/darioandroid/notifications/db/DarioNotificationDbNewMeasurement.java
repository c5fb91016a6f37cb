/*
 * Asynchronous notification of a new measurement, carrying its date and ids and whether it came
 * from a glucometer.
 */
package com.cynevia.darioandroid.notifications.db;

public class DarioNotificationDbNewMeasurement extends DarioNotificationDb {
    @Override
    public Mode getMode() {
        return Mode.ASYNCHRONOUS;
    }

    public long date = -1;
    public long eid = -1 ;
    public long sid = -1 ;
    public boolean fromGlucometer;

    public DarioNotificationDbNewMeasurement(long date, long eid, long sid, boolean fromGlucometer) {
        this.date = date;
        this.eid = eid;
        this.sid = sid;
        this.fromGlucometer = fromGlucometer;
    }

    /**
     * Leaves date, eid and sid at -1, meaning no identifiers were supplied.
     */
    public DarioNotificationDbNewMeasurement(boolean fromGlucometer) {
        this.fromGlucometer = fromGlucometer;
    }
}
