/*
 * Tracks running JobService instances by job ID so that a job is reported finished once. finishJob
 * looks up the service, calls jobFinished without rescheduling, removes the entry and logs it.
 */
package com.lorvivel.sync;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.lorvivel.android.utils.Logger;

import java.util.HashMap;

@TargetApi(21)
public final class JobServiceManager {
    /**
     * finishJob only reads and removes entries here; a job ID that is not present makes it return
     * false.
     */
    private HashMap<Integer, JobService> services = new HashMap();

    public final boolean finishJob(JobParameters params) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        if (params == null) {
            return false;
        }
        int jobId = params.getJobId();
        JobService service = services.get(jobId);
        if (service != null) {
            // Passing false means the job is not rescheduled. Removing the entry afterwards makes
            // a second call with the same ID return false.
            service.jobFinished(params, false);
            services.remove(jobId);
            String format = String.format("Job: %s JobId: %d", new Object[]{service.getClass().getSimpleName(), Integer.valueOf(jobId)});
            Logger.log(service, Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT, "JobServiceManager", "finishJob()", format);
            return true;
        }
        return false;
    }
}
