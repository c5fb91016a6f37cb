/*
 * Runs a scheduled remote-device scan as a JobScheduler job. onStartJob calls
 * LocationRequestHelper.requestLocation and ends at once if the CombinedScanCollector reports a
 * scan already running. Otherwise it starts a scan only when isSyncDue reports KEY_LAST_SCAN_DATA
 * as due, and the collector's ScanCallback later ends the job through jobFinished. Where
 * isOreoAndTargetO is false, a KeepAliveSyncIntentService is started alongside the scan. onStopJob
 * stops that service under the same condition and stamps KEY_LAST_SCAN_DATA with the current time.
 */
package com.lorvivel.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger.Category;
import com.lorvivel.android.utils.Logger.Level;
import com.lorvivel.android.utils.Logger.Type;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.sync.CombinedScanCollector;
import com.lorvivel.sync.DataCollectionUtils;
import com.lorvivel.sync.DataProviderRegistry;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.DeviceStateChangeMonitor;
import com.lorvivel.sync.LocationRequestHelper;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.ScanCallback;
import com.lorvivel.sync.StepsProvider;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScanJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        LocationRequestHelper.requestLocation(getApplicationContext());

        // This callback holds the class's only jobFinished call, so when start() below returns
        // true the job stays open until the collector reports the scan finished.
        CombinedScanCollector scanCollector =
                new CombinedScanCollector(getApplicationContext(),
                        new ScanCallback() {
                            @Override
                            public void onScanFinished() {
                                jobFinished(jobParameters, false);
                            }
                        });

        if(scanCollector.isRunning()){

            Logger.log(
                    getApplicationContext(), Level.WARNING, Category.DATA, Type.SCAN,
                    "ScanJobService", "onStartJob", "Remote devices scanning in process");

            // Returning false tells JobScheduler that no work is pending, so the job ends here
            // without scanning.
            return false;
        }

        if (DeviceNetworkUtils.isOreoAndTargetO(this) &&
                !LorvivelPreferences.getInstance(this).isLorvivelAsForeground()) {

            DeviceStateChangeMonitor deviceStateMonitor = DeviceStateChangeMonitor.getInstance(this);
            deviceStateMonitor.trigger(3);
        }

        // scan only if the last scan is older than the interval
        boolean shouldScan = DataCollectionUtils
                .isSyncDue(getApplicationContext(), "KEY_LAST_SCAN_DATA",
                        900000L);

        Logger.log(
                getApplicationContext(), Level.DEBUG, Category.JOB_SERVICE, Type.SCAN,
                getClass().getSimpleName(), "onStartJob()", " shouldScan = " + shouldScan);

        if (DataProviderRegistry.getInstance()
                .syncProvider(true, DataProvider.DataType.STEPS, null) != 0) {
            DataProviderRegistry.getInstance().registerProvider(new StepsProvider(getApplicationContext()));
        }

        if (shouldScan) {

            if (!DeviceNetworkUtils.isOreoAndTargetO(getApplicationContext())) {
                Intent keepAliveIntent =
                        new Intent(getApplicationContext(), KeepAliveSyncIntentService.class);
                getApplicationContext().startService(keepAliveIntent);
            }

            // The job stays active only when start() returns true; a false result ends it
            // immediately, as does the not-due path below.
            return scanCollector.start();
        }

        return false;
    }

    /**
     * JobScheduler calls this only when it stops the job before jobFinished. The time written here
     * goes under the same key that onStartJob passes to isSyncDue, and returning false asks that
     * this run not be rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        if (!DeviceNetworkUtils.isOreoAndTargetO(getApplicationContext())) {
            getApplicationContext().stopService(new Intent(getApplicationContext(),
                    KeepAliveSyncIntentService.class));
        }

        LorvivelPreferences.getInstance(getApplicationContext())
                .setLongValue("KEY_LAST_SCAN_DATA", System.currentTimeMillis());

        Logger.log(
                getApplicationContext(), Level.DEBUG, Category.JOB_SERVICE, Type.SCAN,
                "ScanJobService", "onStopJob()", null);
        return false;
    }
}
