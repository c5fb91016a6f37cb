/*
 * Wraps the user database for push statistics. It finds the earliest and latest measurements made
 * with a dongle and counts such measurements over a window of days. The database is held weakly,
 * so once it is collected the lookups return null and the count returns zero.
 */
package com.cynevia.darioandroid.push.statistics;

import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;

class MeasurementStatisticsFromRepo {
    private final WeakReference<DBAdapter> mDbRef;

    MeasurementStatisticsFromRepo(DBAdapter db) {
        mDbRef = new WeakReference<>(db);
    }

    /**
     * Zero or negative day counts return 0 without querying.
     */
    int getNumberOfMeasurementsWithDongleForThelastDays(int numOfDays) {
        if (numOfDays <= 0 || mDbRef.get() == null) {
            return 0;
        }

        final DateTime today = new DateTime();
        DateTime end = today.withTime(23, 59, 59, 999);
        // The window starts at the end of the day numOfDays back. For 7, end is tonight at
        // 23:59:59.999 and first is 23:59:59.999 seven days earlier, so the window covers today
        // and the six days before it.
        final DateTime first = end.minusDays(numOfDays);

        // Counts through DBAdapter.getInstance() rather than the held reference, which serves here
        // only as a presence check.
        return DBAdapter.getInstance().getNumberMeasurementsWithDongleNotDeletedSinceTime(first.getMillis());
    }

    DarioEventGlucoseMeasurement getFirstMeasurementWithDongle() {
        final DBAdapter db = mDbRef.get();
        final DarioEventGlucoseMeasurement measurement = db == null ? null : db.getFirstMeasurementEventWithDongle();

        if (measurement != null) {
            return measurement;
        }

        return null;
    }

    DarioEventGlucoseMeasurement getLastMeasurementWithDongle() {
        final DBAdapter db = mDbRef.get();
        final DarioEventGlucoseMeasurement measurement = db == null ? null : db.getLastMeasurementEventWithDongle();

        if (measurement != null) {
            return measurement;
        }

        return null;
    }
}
