/*
 * Receives satellite status callbacks and folds each satellite count into a per-minute min, max
 * and running average. These values live on the shared SatelliteTracker, which
 * LegacyGpsStatusListener updates in the same way. When a sample falls in a new minute, the
 * finished window is reported, a new one is started and a delayed report is armed.
 */
package com.lorvivel.sync;

import android.location.GnssStatus;

/**
 * Gnss status callback for handling satellite count updates
 */
public final class GnssStatusListener extends GnssStatus.Callback {

    final SatelliteTracker tracker;

    public GnssStatusListener(final SatelliteTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onStarted() {
        super.onStarted();
    }

    @Override
    public final void onStopped() {
        super.onStopped();
    }

    @Override
    public final void onFirstFix(int ttffMillis) {
        super.onFirstFix(ttffMillis);
    }

    @Override
    public final void onSatelliteStatusChanged(GnssStatus status) {
        super.onSatelliteStatusChanged(status);

        if (status == null) {
            return;
        }

        // get the number of satellites
        int satellitesCount = status.getSatelliteCount();
        // Whole minutes since the epoch; samples with the same value share one window.
        long currentMinute = System.currentTimeMillis() / 1000 / 60;

        // calculate minimum, maximum and average for satellites
        // count in the current window (one minute)
        if (this.tracker.windowStartMinute == 0) {
            // A zero windowStartMinute means no window is open. The same-minute branch below at
            // once overwrites these values, so the first sample ends as min, max and average with
            // sampleCount 1.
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
            // Running mean: with 8 and then 10 satellites in one minute, the average goes 8, then
            // (8*1+10)/2 = 9.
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
