/*
 * Counts the satellites in legacy GPS status events and folds each count into per-minute min, max
 * and average on the shared SatelliteTracker, the same windowing GnssStatusListener uses. The
 * status is read through the tracker's locationManager and kept in the static lastGpsStatus. A
 * sample from a new minute reports the finished window and starts another.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;

import com.lorvivel.android.utils.Logger;

/**
 * Listener class for legacy gps status events for retrieving the user's
 * current number of satellites
 */
public final class LegacyGpsStatusListener implements GpsStatus.Listener {

    final SatelliteTracker tracker;

    public LegacyGpsStatusListener(final SatelliteTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onGpsStatusChanged(int event) {
        // Only satellite-status events carry satellite data; start, stop and first-fix events are
        // ignored.
        if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            return;
        }

        try {
            SatelliteTracker.lastGpsStatus = tracker.locationManager.getGpsStatus(null);

        } catch (SecurityException ex) {
            // The exception is logged only while the soft-referenced context is still alive. The
            // status is then cleared so the method returns below.
            Context context = this.tracker.contextRef.get();
            if (context != null) {
                Logger.getInstance(context).logException(
                        Logger.Level.ERROR,
                        Logger.Category.UTILS,
                        "SatellitesHandler",
                        "registerGpsListener()", ex
                );
            }

            SatelliteTracker.lastGpsStatus = null;
        }

        if (SatelliteTracker.lastGpsStatus == null) {
            return;
        }

        // get the number of satellites
        Iterable<GpsSatellite> sateliteStats = SatelliteTracker.lastGpsStatus.getSatellites();
        // The legacy API only offers an iterable, so the count comes from walking it; a null
        // iterable counts as 0.
        int satellitesCount = 0;

        if (sateliteStats != null) {
            for (GpsSatellite satelitteStat : sateliteStats) {
                satellitesCount++;
            }
        }

        long currentMinute = System.currentTimeMillis() / 1000 / 60;

        // calculate minimum, maximum and average for satellites
        // count in the current window (one minute)
        if (this.tracker.windowStartMinute == 0) {
            // A zero windowStartMinute means no window is open; the same-minute branch then
            // overwrites these values, leaving the first sample with sampleCount 1.
            this.tracker.minSatellites = satellitesCount;
            this.tracker.maxSatellites = 0;
            this.tracker.avgSatellites = 0.0;
            this.tracker.sampleCount = 0;
            this.tracker.windowStartMinute = currentMinute;
            this.tracker.scheduleReport();
        }

        if (this.tracker.windowStartMinute == currentMinute) {
            this.tracker.minSatellites = Math.min(this.tracker.minSatellites, satellitesCount);
            this.tracker.maxSatellites = Math.max(this.tracker.maxSatellites, satellitesCount);
            // Running mean: counts of 6 and then 9 give 6, then (6*1+9)/2 = 7.5.
            this.tracker.avgSatellites = (this.tracker.avgSatellites * this.tracker.sampleCount + satellitesCount)
                    / (this.tracker.sampleCount + 1);
            this.tracker.sampleCount++;

        } else {
            // Reports the previous minute's statistics before this sample replaces them.
            this.tracker.reportSatellites();

            this.tracker.minSatellites = satellitesCount;
            this.tracker.maxSatellites = satellitesCount;
            this.tracker.avgSatellites = satellitesCount;
            this.tracker.sampleCount = 1;
            this.tracker.windowStartMinute = currentMinute;
            this.tracker.scheduleReport();
        }
    }
}
