/*
 * Drives an anonymous sign-in that waits for a push. One process-wide instance sends the code
 * request, counts attempts, tracks state, and schedules or cancels retries. sendPushRequest
 * enqueues a tagged network request. schedulePushRequest arms an exponentially backed-off alarm
 * handled by PushRequestReceiver, and cancelPushRequest tears down the request, job and alarm.
 * authResultReceiver ends the flow when the done broadcast arrives: it broadcasts success, stores
 * the login time and unregisters itself. Every state change goes through onStateChanged, which
 * passes it to the listener on the main thread.
 */
package com.lorvivel.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.Request;
import com.lorvivel.android.authentication.PushRequestReceiver;
import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.authentication.AnonymousAuthenticationStateListener;
import com.lorvivel.resources.authentication.AuthenticationState;

public final class AuthenticateManager implements AnonymousAuthenticationStateListener{
    /**
     * Created lazily by getInstance, so every caller shares this object's fields.
     */
    private static AuthenticateManager instance;
    /**
     * Context that authResultReceiver is registered on. unregisterAuthReceiver uses it and then
     * sets it to null.
     */
    public Context appContext;
    private IntentFilter retryFilter;
    // For using Jobscheduler
    public JobScheduler jobScheduler;
    /**
     * Context that pushReceiver was registered on. While it is non-null, the receiver still has to
     * be unregistered.
     */
    private Context retryContext;
    // For using AlarmManager
    private PushRetryAlarm retryAlarm;
    private PushRequestReceiver pushReceiver;
    private SilentTokensRequest pushRequest;
    public String authToken;
    /**
     * Code that schedulePushRequest copies into each retry alarm intent.
     */
    public String requestCode;
    /**
     * Raised by every sendPushRequest call before any check. isAuthExpired treats a count above 10
     * as expired, so the 11th call without success takes the failure branch.
     */
    public int attemptCount;
    /**
     * Start of the 8-hour window that isAuthExpired measures, in epoch milliseconds. If it is left
     * at 0, the window counts as already passed.
     */
    public long authenticatedAt;
    public AuthenticationState authState = AuthenticationState.NotAuthenticated;
    public AnonymousAuthenticationStateListener authListener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private AuthenticateManager(){
    }
    public static AuthenticateManager getInstance(){
        if(instance == null){
            instance = new AuthenticateManager();
        }

        return instance;
    }

    /**
     * Reads authState when it runs, not when it was posted. If two changes land before it runs,
     * the listener receives the later state twice.
     */
    private Runnable stateNotifier = new Runnable() {

        @Override
        public void run() {
            if (authListener != null) {
                authListener.onStateChanged(authState);
            }
        }
    };

    @Override
    public synchronized void onStateChanged(final AuthenticationState state) {
        authState = state;
        // Posting to the main looper lets any thread change the state while the listener always
        // runs on the main thread. Posting at the front of the queue puts the call ahead of
        // messages already waiting.
        mainHandler.postAtFrontOfQueue(stateNotifier);
    }

    public BroadcastReceiver authResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is matched without regard to case, and other actions are ignored.
            if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE")) {
                AuthenticateManager manager = AuthenticateManager.this;
                Context appContext = context.getApplicationContext();

                // Retries are cancelled first, so no further push request goes out after success.
                manager.cancelPushRequest(appContext);
                Intent updateIntent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL");
                ComponentName receiver = new ComponentName(appContext, LorvivelReceiver.class);
                // The explicit component delivers this broadcast only to LorvivelReceiver in this
                // app.
                updateIntent.setComponent(receiver);
                appContext.sendBroadcast(updateIntent);
                LorvivelPreferences.getInstance(appContext).setLoginTime(System.currentTimeMillis());

                manager.onStateChanged(AuthenticationState.AuthenticatedAnonymously);
                // The receiver removes itself, so it handles at most one success per registration.
                manager.unregisterAuthReceiver();
                Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "authenticationCompleted()", null);
            }
        }
    };

    public final void sendPushRequest(Context context, String code, ResponseListener responseListener) {
        attemptCount++;
        Context appContext = context.getApplicationContext();
        // isAuthenticated is also true after FailedReceivingAccessToken, so a flow that already
        // failed stops here too and still reports an error to responseListener.
        if (isAuthenticated()) {
            responseListener.onResultError("Authentication completed", null);
            Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "sendPushRequest()", "already authenticated");
            cancelPushRequest(appContext);
            return;
        } else if (isAuthExpired()) {
            responseListener.onResultError("Authentication expired", null);
            appContext = context.getApplicationContext().getApplicationContext();
            cancelPushRequest(appContext);
            unregisterAuthReceiver();
            if (isAuthenticated()) {
                Logger.log(appContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "authenticationFailed()", "already authenticated");
            } else {
                Logger.log(appContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "authenticationFailed()", null);
                Intent intent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_FAILED");
                appContext.sendBroadcast(intent);
                onStateChanged(AuthenticationState.FailedReceivingAccessToken);
            }
            return;
        } else {
            if (appContext != null) {
                // Posts the code to the API URL, and the outcome goes only to responseListener.
                CodeBody authCode = new CodeBody(code);
                RequestParams request = new RequestParams(appContext, ServerConfig.getApiUrl(context), Request.Method.POST, responseListener);
                pushRequest = new SilentTokensRequest(request, authCode);
                BaseRequest call = pushRequest;
                // cancelPushRequest cancels by this tag, so both strings must stay equal.
                JsonRequest queuedRequest = call.buildRequest("pushRequestTag");
                NetworkRequestWrapper.enqueueRequest(call.params.context.getApplicationContext(), queuedRequest);
            }
        }
        // Only the request branch reaches this line, since the other two branches return. The
        // state is set even when appContext is null and nothing was sent.
        onStateChanged(AuthenticationState.AccessTokenRequested);
    }

    public final void cancelPushRequest(Context context) {
        Context appContext = context.getApplicationContext();
        ImageRequestManager.getInstance(appContext).getRequestQueue().cancelAll("pushRequestTag");
        // From Lollipop on, the retry is a scheduled job cancelled by its id. Below Lollipop it is
        // the alarm plus its receiver. Each call tears down only the mechanism for the running
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (jobScheduler != null) {
                jobScheduler.cancel(802160651);
                Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "cancelPushRequest() cancel job service", null);
            } else {
                Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "cancelPushRequest() JobScheduler is null", null);
            }
        } else {
            if (retryContext != null) {
                retryContext.unregisterReceiver(pushReceiver);
                retryContext = null;
            }

            if (retryAlarm != null) {
                // Resetting the count makes the next schedulePushRequest start the backoff again
                // at 3 minutes.
                retryAlarm.retryCount = 0;
                retryAlarm.alarmManager.cancel(retryAlarm.retryPendingIntent);
                retryAlarm = null;
            }
            Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "cancelPushRequest() cancel push request alarm", null);
        }
    }

    /**
     * The receiver and alarm are created once and reused until cancelPushRequest clears them.
     */
    public final void schedulePushRequest(Context context) {
        Context appContext = context.getApplicationContext();
        // The first call after a cancel creates the alarm and registers the receiver for the retry
        // action.
        if (retryAlarm == null) {
            retryAlarm = new PushRetryAlarm(appContext);
            pushReceiver = new PushRequestReceiver();
            retryFilter = new IntentFilter("action.alarm.retry_push_request");
            appContext.registerReceiver(pushReceiver, retryFilter);
        }
        retryContext = appContext;

        PushRetryAlarm alarm = retryAlarm;
        String code = requestCode;
        // The count rises before the delay is computed, so the first retry uses exponent 0.
        alarm.retryCount++;
        // Cancels any pending alarm, so only one retry is ever outstanding.
        alarm.alarmManager.cancel(alarm.retryPendingIntent);

        alarm.retryIntent = new Intent(appContext, PushRequestReceiver.class);
        alarm.retryIntent.setAction("action.alarm.retry_push_request");
        alarm.retryIntent.putExtra("REQUEST_CODE", code);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent. Extras
        // play no part in the match.
        alarm.retryPendingIntent = PendingIntent.getBroadcast(appContext, 0, alarm.retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // exponential backoff starting at 3 minutes
        long backoffPeriod = (long) Math.pow(2, (double) alarm.retryCount - 1) * 3 * 60 * 1000;
        // retryCount 1 gives 180000 ms, 2 gives 360000 ms and 3 gives 720000 ms. ELAPSED_REALTIME
        // counts time spent asleep but does not wake the device to fire.
        alarm.alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + backoffPeriod, alarm.retryPendingIntent);
        Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "schedulePushRequest()", null);
    }

    /**
     * True for both authenticated states and also for FailedReceivingAccessToken, so it means the
     * flow has ended rather than that it succeeded.
     */
    public final boolean isAuthenticated() {
        boolean isAnonymouslyAuthenticated = AuthenticationState.AuthenticatedAnonymously.equals(this.authState);
        boolean isAuthenticated = AuthenticationState.Authenticated.equals(this.authState);
        boolean firstCase = isAnonymouslyAuthenticated || isAuthenticated;
        boolean secondCase = AuthenticationState.FailedReceivingAccessToken.equals(this.authState);
        return firstCase || secondCase;
    }

    /**
     * Either test alone makes it expired: more than 10 attempts, or more than 28,800,000 ms since
     * authenticatedAt.
     */
    public final boolean isAuthExpired() {
        boolean isAttemptExpired = attemptCount > 10;
        boolean isPeriodExpired = (System.currentTimeMillis() - authenticatedAt) > 28800000; // 8 hours
        return isPeriodExpired || isAttemptExpired;
    }

    /**
     * Does nothing unless appContext is set. Setting it to null afterwards makes repeated calls a
     * no-op.
     */
    final void unregisterAuthReceiver(){
        if (appContext != null && authResultReceiver != null) {
            appContext.unregisterReceiver(authResultReceiver);
            appContext = null;
        }
    }
}
