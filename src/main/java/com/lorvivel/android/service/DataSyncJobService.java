/*
 * Scheduled job that triggers a server sync if one is needed and keeps the job open until the
 * sync's callback reports a bundle UUID. At that point it finishes the job without asking for a
 * reschedule. The sync source it reports depends on the local hour, so late-night runs are
 * labelled separately.
 */
package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sync.DataCollectionUtils;
import com.lorvivel.sync.UuidCallback;

import java.util.Calendar;
import java.util.UUID;

@TargetApi(21)
public class DataSyncJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters parameters) {
        Context context = getApplicationContext();
        Calendar calendar = Calendar.getInstance();
        SyncSource syncSource = SyncSource.DataSyncJobService;
        // Between 23:00 and 02:00 the sync counts as a night sync.
        if(calendar.get(Calendar.HOUR_OF_DAY) >= 23 || calendar.get(Calendar.HOUR_OF_DAY) < 2){
            syncSource = SyncSource.NightSyncJob;
        }

        DataCollectionUtils.syncWithServerIfNecessary(context, false, syncSource, new UuidCallback() {
            @Override
            public void onUuid(UUID uuid) {
                Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK, "DataSyncJobService", "onStartJob", "onSyncBundleComplete: " + uuid.toString());
                // Passing false means the completed job is not rescheduled.
                jobFinished(parameters, false);
            }
        });

        // Returning true tells the scheduler the work continues asynchronously until jobFinished
        // is called.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters parameters) {
        String message = String.format("JobId: %d source: %s ", parameters.getJobId(), SyncSource.DataSyncJobService);
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SYNC, this.getClass().getSimpleName(), "onStopJob()", message);
        // Returning false means a job stopped by the system is not retried; the log names the
        // regular source even for night runs.
        return false;
    }
}
