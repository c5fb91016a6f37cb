/*
 * Runs a deferred sync as a JobScheduler job. The job's extras give a source name and a list of
 * sync type names, which are parsed into enums and submitted to SyncManager as one request. The
 * job stays running until the request's UUID callback fires, which then calls jobFinished. Missing
 * extras or an empty type list end the job at once.
 */
package com.lorvivel.networkproxy.sync;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sync.SyncHelper;
import com.lorvivel.sync.SyncManager;
import com.lorvivel.sync.SyncRequest;
import com.lorvivel.sync.UuidCallback;

import java.util.UUID;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class DelayedSync extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        PersistableBundle extras = params.getExtras();
        if (extras != null) {
            String sourceString = extras.getString("source");
            // SyncSource.DelayedSync is passed as the default for the source parse.
            SyncSource source = SyncHelper.parseSyncSource(getApplicationContext(), sourceString , SyncSource.DelayedSync);

            String[] typesStrings = extras.getStringArray("types");
            SyncType[] types = SyncHelper.parseSyncTypes(getApplicationContext(), typesStrings);

            // Returning false tells the system the job is already done, so no callback is waited
            // on.
            if (types.length == 0) {
                return false;
            }

            UuidCallback callback = new UuidCallback() {
                @Override
                public void onUuid(UUID syncRequestId) {
                    Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK,
                            "DelayedSync", "onStartJob", "onSyncBundleComplete: "+syncRequestId.toString());
                    // Passing false means the job is not rescheduled after the sync completes.
                    jobFinished(params, false);
                }
            };

            SyncRequest request = new SyncRequest(true, callback, types);

            SyncManager.getInstance().submit(getApplicationContext(), source, request);

            // Returning true keeps the job, and the wake lock the system holds for it, alive until
            // jobFinished is called from the callback.
            return true;
        }

        Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC,
                "DelayedSync", "onStartJob", "No params to perform the sync");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped by the system is dropped rather than retried.
        return false;
    }
}
