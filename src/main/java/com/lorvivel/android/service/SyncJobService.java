/*
 * Runs the scheduled sync as a JobScheduler job. onStartJob calls
 * LocationRequestHelper.requestLocation and, on the Oreo-target path without foreground mode,
 * triggers DeviceStateChangeMonitor. The remaining work moves to a new thread, which logs device
 * states when their interval is due and submits a SyncRequest covering seven sync types to
 * SyncManager. The job stays open until that request's UuidCallback calls jobFinished.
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
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sync.DataCollectionUtils;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.DeviceStateChangeMonitor;
import com.lorvivel.sync.DeviceStateMonitor;
import com.lorvivel.sync.LocationRequestHelper;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.SyncManager;
import com.lorvivel.sync.SyncRequest;
import com.lorvivel.sync.UuidCallback;

import java.util.UUID;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SyncJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Logger.log(getApplicationContext(), Level.INFO, Category.SERVICE, Type.SYNC, "SyncJobService", "onStartJob", null);

        LocationRequestHelper.requestLocation(getApplicationContext());

        if (DeviceNetworkUtils.isOreoAndTargetO(this) && !LorvivelPreferences.getInstance(this).isLorvivelAsForeground()) {
            DeviceStateChangeMonitor deviceStateMonitor = DeviceStateChangeMonitor.getInstance(this);
            deviceStateMonitor.trigger(3);
        }

        // JobService callbacks run on the main thread, so the due check and the sync submission
        // run on this plain thread instead.
        new Thread() {
            @Override
            public void run() {

                boolean shouldLogDeviceState = DataCollectionUtils.isSyncDue(getApplicationContext(),
                        "KEY_LOG_DEVICE_STATE",
                        3000000L);

                Logger.log(getApplicationContext(), Level.DEBUG, Category.JOB_SERVICE,
                        Type.SYNC, SyncJobService.this.getClass().getSimpleName(), "logDeviceStates()", "should log? " + shouldLogDeviceState);

                if (shouldLogDeviceState) {
                    // On the Oreo-target path, states are logged directly on this thread.
                    // Otherwise ForegroundService is started with the log-all action to do the
                    // logging.
                    if (DeviceNetworkUtils.isOreoAndTargetO(SyncJobService.this)) {
                        DeviceStateMonitor.logDeviceStates(SyncJobService.this);
                    } else {
                        Intent logDeviceStateIntent = new Intent(SyncJobService.this, ForegroundService.class);
                        logDeviceStateIntent.setAction("com.lorvivel.LOG_ALL_DEVICE_STATES");
                        startService(logDeviceStateIntent);
                    }
                }

                // These seven types form a single request, and jobFinished is called only from
                // that request's one completion callback.
                SyncType[] syncTypes = new SyncType[]{
                        SyncType.DEBUG_LOGS,
                        SyncType.RAT_LOGS,
                        SyncType.SENSORS,
                        SyncType.DEVICE_STATE,
                        SyncType.USER_NODES,
                        SyncType.GENERAL_COMMANDS,
                        SyncType.MONITORING
                };

                final UuidCallback onSyncBundleComplete = new UuidCallback() {

                    @Override
                    public void onUuid(UUID uuid) {

                        Logger.log(getApplicationContext(), Level.INFO, Category.SYNC_MANAGER,
                                Type.CALLBACK, "SyncJobService", "onStartJob",
                                "onSyncBundleComplete: " + uuid);

                        // false asks JobScheduler not to reschedule this run.
                        jobFinished(jobParameters, false);
                    }
                };

                SyncRequest syncRequest = new SyncRequest(false, onSyncBundleComplete, syncTypes);

                SyncManager.getInstance().submit(getApplicationContext(), SyncSource.ScheduledSync, syncRequest);
            }
        }.start();

        // Returning true keeps the job active while the thread works. The job ends only through
        // jobFinished in the callback or when the system stops it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // A stopped run is not rescheduled. The worker thread is not interrupted and may still
        // submit the sync.
        return false;
    }

}
