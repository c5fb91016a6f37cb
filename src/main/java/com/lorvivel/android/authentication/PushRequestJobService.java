/*
 * Runs a push request as a scheduled job. onStartJob reads REQUEST_CODE from the job extras and
 * passes it to AuthenticateManager, and either callback ends the job. isIdle decides whether the
 * system should retry, both when the request completes and when the system stops the job early. On
 * an early stop, queued requests tagged with REQUEST_TAG are cancelled first.
 */
package com.lorvivel.android.authentication;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sync.AuthenticateManager;
import com.lorvivel.sync.ImageRequestManager;
import com.lorvivel.sync.ResponseListener;

/**
 * JobService exists only from API 21, hence the target annotation.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PushRequestJobService extends JobService {

    private AuthenticateManager requestManager = AuthenticateManager.getInstance();

    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onStartJob()", null);
        String requestCode = (String) params.getExtras().get("REQUEST_CODE");
        requestManager.sendPushRequest(getApplicationContext(), requestCode, new ResponseListener() {
            @Override
            public void onResultSuccess(BaseResponseData baseResponseData, Object originalBody) {
                // The second argument asks the system to reschedule the job; it is true only while
                // isIdle holds.
                jobFinished(params, isIdle());
                Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.JOB_SERVICE, Logger.Type.CALLBACK, getClass().getSimpleName(), "sendPushRequest()", "Success");
            }
            @Override
            public void onResultError(String error, Object originalBody) {
                jobFinished(params, isIdle());
                Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.JOB_SERVICE, Logger.Type.CALLBACK, getClass().getSimpleName(), "sendPushRequest()", "Failed: " + error);
            }
        });
        // return true, because the request completes asynchronously and the job is finished from the callback
        return true;
    }
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        String requestId = (String) jobParameters.getExtras().get("REQUEST_TAG");
        // Only queued requests whose tag matches the REQUEST_TAG extra are cancelled.
        ImageRequestManager.getInstance(getApplicationContext()).getRequestQueue().cancelAll(requestId);
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onStopJob()", "Cancel all push requests");
        // Returning true asks the system to reschedule the stopped job.
        return isIdle();
    }

    /**
     * True only when auth is neither expired nor authenticated: false and false give !(false) =
     * true, and if either is true the result is false. Both getters always run, because | does not
     * short-circuit.
     */
    private static boolean isIdle() {
        AuthenticateManager manager = AuthenticateManager.getInstance();
        boolean authExpired = manager.isAuthExpired();
        boolean authenticated = manager.isAuthenticated();
        return !(authExpired | authenticated);
    }
}
