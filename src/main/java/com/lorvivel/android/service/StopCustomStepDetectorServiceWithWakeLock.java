/*
 * JobScheduler job that ends custom step detection. It broadcasts the stop action that
 * StepDetectionService's stopCustomReceiver handles, then asks ServiceController.cancelTask to
 * cancel the STOP_CUSTOM_STEP_DETECTOR job id.
 */
package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Logger.Category;
import com.lorvivel.android.utils.Logger.Level;
import com.lorvivel.android.utils.Logger.Type;
import com.lorvivel.sync.ServiceController;

@TargetApi(21)
public class StopCustomStepDetectorServiceWithWakeLock extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.log(getApplicationContext(), Level.DEBUG, Category.JOB_SERVICE, Type.DEFAULT,
                getClass().getSimpleName(), "onStartJob()", null);

        Intent intent = new Intent("com.steps.ACTION_STOP_STEP_CUSTOM_START_ANDROID");
        sendBroadcast(intent);

        ServiceController.getInstance();
        ServiceController.cancelTask(this, Consts.JobIds.STOP_CUSTOM_STEP_DETECTOR, null);
        // All the work is done synchronously, so false reports the job as already finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.log(getApplicationContext(), Level.DEBUG, Category.JOB_SERVICE, Type.DEFAULT,
                getClass().getSimpleName(), "onStopJob()", null);
        // Returning false asks JobScheduler not to reschedule a stopped run.
        return false;
    }
}
