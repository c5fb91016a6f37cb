/*
 * Gives an app one entry point to the SDK: it extends the base API client, keeps the app id and
 * secret, and turns each public call into a session check followed by a network request, a local
 * table lookup, a broadcast-driven activity or a background job. Construction runs init(), which
 * records location permission, may start a local service controller, and attaches GNSS or legacy
 * GPS status listeners to the shared satellite tracker. Authentication first passes
 * validateAuthentication(), which allows one attempt at a time through isAuthInProgress, and then
 * runs either a device-registration POST (anonymous) or an authentication activity that reports
 * back by broadcast (phone). Most other calls return early unless BroadcastHelper reports an
 * active session, and results that arrive through binder stubs are reposted to the main looper.
 */
package com.lorvivel.standalonesdk.service;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorvivel.android.authentication.BaseAuthenticateCallBack;
import com.lorvivel.android.authentication.PushRequestJobService;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.dashboard.activity.AppAuthenticationActivity;
import com.lorvivel.dashboard.activity.AppAuthenticationLightActivity;
import com.lorvivel.dashboard.activity.EventSimulationActivity;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.resources.authentication.AnonymousAuthenticationStateListener;
import com.lorvivel.resources.authentication.AuthenticateCallback;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.resources.data.PickerCallback;
import com.lorvivel.resources.device.Capability;
import com.lorvivel.resources.device.Device;
import com.lorvivel.resources.device.DevicesRequestCallback;
import com.lorvivel.resources.insights.DailySummaryCallbacks;
import com.lorvivel.resources.insights.SleepProfileCallbacks;
import com.lorvivel.resources.place.AddPlaceCallback;
import com.lorvivel.resources.place.AddPlaceListener;
import com.lorvivel.resources.place.PlaceNode;
import com.lorvivel.resources.situation.SituationCallbacks;
import com.lorvivel.resources.user.UserDetailsCallbacks;
import com.lorvivel.resources.user.UserPhoneCallbacks;
import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.AuthenticationRequest;
import com.lorvivel.sdk.object.BaseAuthenticationRequest;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.sdk.object.SubscriptionMethod;
import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.sdk.service.GetSubscriptionsCallbacks;
import com.lorvivel.sdk.service.SimulateEventCallBack;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;
import com.lorvivel.sdk.util.Utils;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.standalonesdk.util.Builder;
import com.lorvivel.standalonesdk.util.SDKUtils;
import com.lorvivel.sync.AccessTokensRequest;
import com.lorvivel.sync.AppIntent;
import com.lorvivel.sync.AuthenticateManager;
import com.lorvivel.sync.AuthenticateManagerCallback;
import com.lorvivel.sync.BooleanCallback;
import com.lorvivel.sync.BroadcastHelper;
import com.lorvivel.sync.CallTracer;
import com.lorvivel.sync.CapabilitiesIntent;
import com.lorvivel.sync.CapabilitiesTable;
import com.lorvivel.sync.CodeResponse;
import com.lorvivel.sync.DailySummaryFetcherCallback;
import com.lorvivel.sync.DailySummaryRequest;
import com.lorvivel.sync.DailySummaryRequestExecutor;
import com.lorvivel.sync.DataCollectionUtils;
import com.lorvivel.sync.DeviceInfo;
import com.lorvivel.sync.DeviceNameIntent;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.DeviceRegistrationBody;
import com.lorvivel.sync.DeviceStateTableHandler;
import com.lorvivel.sync.DeviceTableHandler;
import com.lorvivel.sync.DevicesRequest;
import com.lorvivel.sync.DevicesRequestExecutor;
import com.lorvivel.sync.EnvironmentRoute;
import com.lorvivel.sync.EnvironmentRouter;
import com.lorvivel.sync.EventDefinitionTableHandler;
import com.lorvivel.sync.EventFeedbackRequest;
import com.lorvivel.sync.EventSimulatorErrorCallback;
import com.lorvivel.sync.EventSimulatorSuccessCallback;
import com.lorvivel.sync.ForegroundDetector;
import com.lorvivel.sync.ForegroundFeatureSyncTask;
import com.lorvivel.sync.GcmRegistrar;
import com.lorvivel.sync.GetPermissionsRequestExecutor;
import com.lorvivel.sync.GetSubscriptionsRequestExecutor;
import com.lorvivel.sync.GnssStatusListener;
import com.lorvivel.sync.GooglePlace;
import com.lorvivel.sync.JsonRequest;
import com.lorvivel.sync.KnownDevicesFetcherCallback;
import com.lorvivel.sync.LabelDefinitionsTable;
import com.lorvivel.sync.LegacyGpsStatusListener;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.MonitorConfig;
import com.lorvivel.sync.NetworkRequestWrapper;
import com.lorvivel.sync.Node;
import com.lorvivel.sync.NodeTableHandler;
import com.lorvivel.sync.PermissionStatusUpdater;
import com.lorvivel.sync.PermissionsRevokerCallback;
import com.lorvivel.sync.PickersLauncher;
import com.lorvivel.sync.PlaceAddTask;
import com.lorvivel.sync.PlaceInfo;
import com.lorvivel.sync.RequestParams;
import com.lorvivel.sync.ResponseListener;
import com.lorvivel.sync.RevokePermissionsHolder;
import com.lorvivel.sync.RouteCallback;
import com.lorvivel.sync.SatelliteTracker;
import com.lorvivel.sync.ServerConfig;
import com.lorvivel.sync.ServiceController;
import com.lorvivel.sync.SilentUserRequest;
import com.lorvivel.sync.SimulateEventCommand;
import com.lorvivel.sync.SituationFetcher;
import com.lorvivel.sync.SituationFetcherCallback;
import com.lorvivel.sync.SituationsRequest;
import com.lorvivel.sync.SleepProfileFetcherCallback;
import com.lorvivel.sync.SleepProfileRequest;
import com.lorvivel.sync.SleepProfileRequestHolder;
import com.lorvivel.sync.SubscriptionRequestExecutor;
import com.lorvivel.sync.TimeUtils;
import com.lorvivel.sync.TimestampHolder;
import com.lorvivel.sync.UserDetailsFetcher;
import com.lorvivel.sync.UserDetailsFetcherCallback;
import com.lorvivel.sync.UserDetailsRequest;
import com.lorvivel.sync.UserPhoneFetcher;
import com.lorvivel.sync.UserPhoneFetcherCallback;
import com.lorvivel.sync.UserPhoneRequest;
import com.placer.client.Placer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

// Expose all functionality from the abstract api client.
@SuppressWarnings({"unused"})
public class LorvivelApiClient extends com.lorvivel.sdk.service.LorvivelApiClient {

    // The single shared instance. Only getClient() creates it, lazily; clients built through the
    // Builder constructor are separate objects and are not stored here.
    private static LorvivelApiClient sInstance;

    // Shared AuthenticateManager singleton. The anonymous flow writes its request code, attempt
    // count, timestamps, context and receiver straight into its fields, and the listener
    // registration methods store into it as well.
    private AuthenticateManager mAuthManager;
    private SatelliteTracker mSatelliteHandler;
    // Stays null when ForegroundDetector.getInstance throws IllegalStateException during init().
    private ForegroundDetector mFgWatchdog;


    // Set to true only by validateAuthentication() when every check passes. Every terminal path of
    // the two flows clears it: route failure, missing token, request success or error, and the
    // result broadcast. While it is true, a further authenticate call fails with code 19.
    private boolean isAuthInProgress;


    // The base class applies the builder's settings first, so init() runs with whatever context
    // the builder supplied.
    public LorvivelApiClient(Builder builder) {
        super(builder);
        init();
    }

    // Used only by getClient(). It stores the application context before init(), which reads the
    // context in almost every step.
    private LorvivelApiClient(Context context) {
        mContext = context.getApplicationContext();
        init();
    }

    // Synchronized, so concurrent first calls create only one instance. Later calls reuse that
    // instance but overwrite its context, app id and secret each time, so every holder of the
    // client sees the credentials from the most recent call.
    public static synchronized LorvivelApiClient getClient(Context context, String appId, String appSecret) {
        Context appContext = context.getApplicationContext();

        if (sInstance == null) {
            sInstance = new LorvivelApiClient(appContext);
        }

        sInstance.mContext = appContext;
        sInstance.setAppUid(appId);
        sInstance.setAppSecret(appSecret);

        return sInstance;
    }

    // Runs once per instance, from either constructor. It sets up permissions state, the optional
    // local service controller, satellite status listening and the foreground detector, in that
    // order.
    private void init() {
        // Checks only whether the manifest declares fine location (see checkLocationPermission),
        // not whether it has been granted at runtime. The result is stored in preferences.
        boolean isAvail = checkLocationPermission();
        LorvivelPreferences.getInstance(getContext()).setLocationPermissionDefined(isAvail);
        // When the package named by SDKUtils.getLorvivelPackage() is not installed on the device,
        // this process starts its own ServiceController, using a MonitorConfig that carries the
        // host app's name.
        if (!Utils.isPackageInstalled(SDKUtils.getLorvivelPackage(), getContext())) {
            CallTracer.trace();
            getContext();
            MonitorConfig monitorConfig = new MonitorConfig();
            monitorConfig.appName = ServiceController.getAppName(getContext());
            ServiceController.getInstance().init(getContext(), monitorConfig);
        }

        if (mContext != null && BroadcastHelper.hasActiveSession(mContext)) {
            ServiceController.getInstance();
            mContext.getApplicationContext();
        }

        // Both authentication flows and the auth-state accessors depend on this field being set
        // here.
        mAuthManager = AuthenticateManager.getInstance();

        mSatelliteHandler = SatelliteTracker.getInstance(getContext());
        // Register for satellite status updates
        SatelliteTracker tracker = mSatelliteHandler;
        // The tracker holds its context as a reference whose get() may return null. In that case
        // no status listener is registered at all.
        Context context = tracker.contextRef.get();
        if (context != null) {
            // Listener registration happens only when StateAlertManager.handleLocationRequest
            // reports true for the application context. Otherwise the tracker gets no
            // LocationManager.
            if (!StateAlertManager.getInstance().handleLocationRequest(context.getApplicationContext())) {
                tracker.getClass().getSimpleName();
            } else {
                tracker.locationManager = (LocationManager) context.getApplicationContext()
                        .getSystemService(Context.LOCATION_SERVICE);
                // From API 24, satellite status comes through registerGnssStatusCallback, which is
                // delivered on a dedicated HandlerThread. The thread must be started before
                // getLooper(), because getLooper() returns null for a thread that is not alive.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    HandlerThread thread = new HandlerThread("SatellitesHandler", 10);
                    thread.start();
                    // The GNSS callback is registered only with fine location granted. Without the
                    // grant the handler thread is still started but gets no work.
                    if (ActivityCompat.checkSelfPermission(context.getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Looper looper = thread.getLooper();
                        if (looper != null) {
                            tracker.locationManager.registerGnssStatusCallback(
                                    new GnssStatusListener(tracker), new Handler(looper));
                        }
                    }
                } else {
                    // Below API 24 the deprecated GpsStatus listener is used instead. A missing
                    // permission is logged as an error rather than thrown.
                    tracker.gpsListener = new LegacyGpsStatusListener(tracker);
                    if (context != null) {
                        if (ActivityCompat.checkSelfPermission(context.getApplicationContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            Logger.getInstance(context).log(Logger.Level.ERROR, Logger.Category.UTILS,
                                    Logger.Type.LOCATION, "SatellitesHandler", "registerGpsListener()",
                                    "Location Permission is not granted");
                        } else {
                            tracker.locationManager.addGpsStatusListener(tracker.gpsListener);
                        }
                    }
                }
            }
        }

        // The detector may throw IllegalStateException here. The exception is caught and logged so
        // that construction still completes.
        try {
            mFgWatchdog = ForegroundDetector.getInstance(getContext());
        } catch (IllegalStateException illegalStateException) {
            Logger.logException(getContext(), Logger.Level.ERROR, Logger.Category.ENGAGEMENT, "LorvivelApiClient", "init()",
                    illegalStateException);
        }
    }

    // Runs the base class teardown first, then traces the call.
    @Override
    public void disconnect() {
        super.disconnect();
        CallTracer.trace();
        getMethodName();
    }

    /**
     * Check if user was authenticated with the specific app
     *
     * @return <code>true</code> if the app is authenticated
     */
    public boolean isLoggedIn() {
        // A user counts as logged in when the stored access token is neither null nor empty. This
        // is a separate test from BroadcastHelper.hasActiveSession, which most other methods use.
        String accessToken = LorvivelPreferences.getInstance(getContext()).getAccessToken();
        return !TextUtils.isEmpty(accessToken);
    }

    /**
     * <b>NOTE:</b>- this function is a convenience method and it is (almost)
     * equivalent to lorvivelApiClient.authenticate(null, authenticateCallBack);
     *
     * @param authenticateCallBack the authenticate callback
     * @return <code>true</code> if the the authentication entity started successful
     */
    public boolean authenticate(AuthenticateCallback authenticateCallBack) {
        // Overload resolution picks authenticate(AuthenticationRequest, AuthenticateCallback)
        // because of the callback's type. processPhoneAuth then replaces the null request with a
        // default one, whose null type selects the light UI.
        return authenticate(null,
                authenticateCallBack);
    }

    // Checks run in a fixed order, and the first failure wins: a null callback returns false
    // silently; a missing Bluetooth or location feature gives code 26; an empty app id returns
    // false with no callback; an existing login pushes the Authenticated state and returns false;
    // a bad external id gives code 27; an attempt already running gives code 19. Only full success
    // sets isAuthInProgress, so each caller that gets true must clear it on every outcome.
    private boolean validateAuthentication(
            BaseAuthenticateCallBack callback,
            String externalId) {

        if (callback == null) {
            getClass().getSimpleName();
            return false;
        }

        // validateDevice requires both the Bluetooth and the location system features. A device
        // missing either one can never authenticate.
        if (!validateDevice(mContext.getApplicationContext())) {
            callback.onFailure(26);
            return false;
        }

        if (TextUtils.isEmpty(getAppUid())) {
            getClass().getSimpleName();
            return false;
        }

        // An already logged-in user gets no callback. Instead, the manager's state listener is
        // told Authenticated.
        if (isLoggedIn()) {
            getClass().getSimpleName();
            mAuthManager.onStateChanged(AuthenticationState.Authenticated);
            return false;
        }


        // A null or empty external id is allowed. A non-empty one may contain only ASCII letters,
        // digits, underscore and hyphen, and at most 32 of them. For example, "user_42" passes,
        // "user 42" fails on the space, and a 33-character id fails on length.
        if (!TextUtils.isEmpty(externalId)
                && (!externalId.matches("^[a-zA-Z0-9_-]+$")
                || externalId.length() > 32)) {
            getClass().getSimpleName();
            SDKUtils.errorCodeToString(27);
            callback.onFailure(27);
            return false;
        }

        if (isAuthInProgress) {
            getClass().getSimpleName();
            callback.onFailure(19);
            return false;
        }
        // From this point the caller owns the in-progress flag until its flow ends.
        isAuthInProgress = true;
        return true;
    }

    // The request is dereferenced before any validation, so it must not be null. A true result
    // means the flow has started; the outcome arrives through the callback.
    public boolean authenticate(AnonymousAuthenticationRequest request,
                                AnonymousAuthenticateCallBack callback) {
        String externalId = request.getExternalId();
        if (!validateAuthentication(callback, externalId)) {
            return false;
        }
        // Resets ServerConfig before the staging check and the API URL lookups below, so they are
        // taken fresh for this attempt.
        ServerConfig.reset();

        // With no instance id token there is nothing to register. The flag is cleared and code 15
        // is reported before any network call.
        String instanceIdToken = request.getInstanceIdToken();
        if (TextUtils.isEmpty(instanceIdToken)) {
            isAuthInProgress = false;
            callback.onFailure(15);
            return false;
        }

        // On staging, routing must be resolved first, and processAuth runs inside the route
        // callback. Its boolean result is then discarded, and true is returned right away.
        if (ServerConfig.getConfig(getContext()).isStaging) {
            EnvironmentRouter router = new EnvironmentRouter(getContext());
            router.requestRouting(getAppUid(), new RouteCallback() {
                @Override
                public void onRouteFailed(int requestStatusCode, String responseBody) {
                    isAuthInProgress = false;
                    callback.onFailure(27);
                }

                @Override
                public void onRouteReceived(EnvironmentRoute route) {
                    processAuth(request, instanceIdToken, callback, externalId);
                }
            });

            return true;
        }

        return processAuth(request, instanceIdToken, callback, externalId);
    }

    // Builds a device registration from the device's ANDROID_ID, the app credentials, the default
    // time zone id, device info and the external id, then POSTs it. The result is handled entirely
    // in the listener, which either starts push-based authentication or reports code 16.
    private boolean processAuth(AnonymousAuthenticationRequest request, String instanceIdToken, AnonymousAuthenticateCallBack callback, String externalId) {
        // ANDROID_ID is passed for two separate fields of the registration body.
        final String deviceId = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        final String appUid = getAppUid();
        final String appSecret = getAppSecret();
        final String timeZone = TimeZone.getDefault().getID();

        DeviceInfo node = DeviceNetworkUtils.buildDeviceInfo(getContext());

        DeviceRegistrationBody body = new DeviceRegistrationBody(
                timeZone,
                appUid,
                appSecret,
                instanceIdToken,
                deviceId,
                deviceId,
                node,
                externalId);

        // The success handler casts the result to CodeResponse, so the request class used below
        // must deliver that type.
        RequestParams params = new RequestParams(
                getContext(),
                ServerConfig.getApiUrl(getContext()),
                Request.Method.POST,
                new ResponseListener() {
                    @Override
                    public void onResultSuccess(BaseResponseData result, Object originalBody) {
                        Logger.log(getContext(), Logger.Level.INFO,
                                Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK,
                                "LorvivelApiClient",
                                "authenticate():anonymous",
                                "SUCCESS");

                        CodeResponse codeResponse = (CodeResponse) result;
                        String requestCode = codeResponse.code;
                        String userId = codeResponse.lorvivelId;
                        // The server-assigned user id is stored before the app's callback runs, so
                        // the callback can already read it from preferences.
                        LorvivelPreferences.getInstance(getContext()).setLorvivelId(userId);

                        AnonymousAuthenticateData data = new AnonymousAuthenticateData(userId);

                        //register state change and start 3 min request.
                        ServiceController.setReceiversEnabled(mContext, true);

                        // Receivers are enabled just before this success callback. The callback
                        // fires once registration succeeds, before the push phase below has
                        // finished.
                        callback.onSuccess(data);
                        // The manager's authToken field is set to the app id, not to a token from
                        // the response.
                        mAuthManager.authToken = appUid;

                        // Start the push based authentication
                        AuthenticateManager authManager = mAuthManager;
                        Context applicationContext = getContext().getApplicationContext();
                        Logger.log(applicationContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                                Logger.Type.DEFAULT, "AuthenticateManager", "startPushAuthentication()", "");
                        // A pending access-token request from an earlier attempt is cancelled
                        // before the request code and attempt counter are reset. Without this, an
                        // older request could continue under the new code.
                        if (authManager.authState.equals(AuthenticationState.AccessTokenRequested)) {
                            authManager.cancelPushRequest(applicationContext);
                        }
                        authManager.requestCode = requestCode;
                        authManager.attemptCount = 0;
                        authManager.authenticatedAt = System.currentTimeMillis();
                        // The push phase starts from NotAuthenticated, which also notifies any
                        // registered state listener.
                        authManager.onStateChanged(AuthenticationState.NotAuthenticated);
                        // The receiver is registered on the application context, so it is not tied
                        // to an activity's lifetime.
                        IntentFilter filter = new IntentFilter("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");
                        authManager.appContext = applicationContext;
                        // The done action comes only from this app's own SDK commands.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            applicationContext.registerReceiver(authManager.authResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            applicationContext.registerReceiver(authManager.authResultReceiver, filter);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Context jobContext = applicationContext.getApplicationContext();
                            // "jobscheduler" is the value of Context.JOB_SCHEDULER_SERVICE.
                            authManager.jobScheduler = (JobScheduler) jobContext.getSystemService("jobscheduler");
                            // The job id is fixed. JobScheduler replaces an existing job with the
                            // same id, so repeated attempts keep a single scheduled push request.
                            JobInfo.Builder builder = new JobInfo.Builder(Consts.JobIds.PUSH_REQUEST,
                                    new ComponentName(jobContext, PushRequestJobService.class));
                            PersistableBundle bundle = new PersistableBundle();
                            bundle.putString("REQUEST_TAG", "pushRequestTag");
                            bundle.putString("REQUEST_CODE", authManager.requestCode);
                            builder.setExtras(bundle);
                            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                            // 180000 ms is 3 minutes. This is both the earliest first run and the
                            // initial exponential backoff, so retries wait about 3, 6, 12 minutes
                            // and so on.
                            builder.setMinimumLatency(180000L);
                            builder.setBackoffCriteria(180000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
                            authManager.jobScheduler.schedule(builder.build());
                            Logger.log(jobContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                                    Logger.Type.DEFAULT, "AuthenticateManager", "schedulePushRequestJob()", null);
                        } else {
                            authManager.schedulePushRequest(applicationContext);
                        }
                        // A push request is also sent immediately. The scheduled job serves as the
                        // follow-up if this one does not complete the flow.
                        authManager.sendPushRequest(applicationContext, authManager.requestCode,
                                new AuthenticateManagerCallback(authManager, applicationContext));
                        // Cleared only after all the setup above, so a new attempt cannot start
                        // halfway through it.
                        isAuthInProgress = false;
                    }

                    @Override
                    public void onResultError(String errorResponse, Object originalBody) {
                        // Any registration error is reported as code 16. The server's error text
                        // goes only to the log.
                        callback.onFailure(16);
                        Logger.log(getContext(), Logger.Level.ERROR,
                                Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK,
                                "LorvivelApiClient",
                                "authenticate():anonymous",
                                "FAILED: " + errorResponse);
                        isAuthInProgress = false;
                    }
                });
        // Queues the POST. processAuth returns true as soon as the request is started, not when it
        // completes.
        SilentUserRequest silentUserRequest = new SilentUserRequest(params, body);
        silentUserRequest.execute();
        return true;
    }

    // One listener slot: registering replaces any earlier listener.
    public void registerAuthStateListener(AnonymousAuthenticationStateListener listener) {
        mAuthManager.authListener = listener;
    }

    public void unregisterAuthStateListener() {
        mAuthManager.authListener = null;
    }

    // Reads the state the anonymous flow writes into the shared manager.
    public AuthenticationState getAnonymousAuthenticationState() {
        return mAuthManager.authState;
    }

    // The request may be null. On a secure environment the route is resolved first; a routing
    // failure clears the flag and reports code 28.
    public boolean authenticate(AuthenticationRequest authenticationRequest, AuthenticateCallback callback) {

        // Only the external id is read before validation, so a null request is tolerated here.
        if (!validateAuthentication(callback, authenticationRequest == null ? null : authenticationRequest.getExternalId())) {
            return false;
        }

        ServerConfig.reset();

        if (LorvivelPreferences.getInstance(getContext()).getEnvironment().secure) {
            EnvironmentRouter router = new EnvironmentRouter(getContext());
            router.requestRouting(getAppUid(), new RouteCallback() {
                @Override
                public void onRouteFailed(int requestStatusCode, String responseBody) {
                    isAuthInProgress = false;
                    callback.onFailure(28);
                }

                @Override
                public void onRouteReceived(EnvironmentRoute route) {
                    processPhoneAuth(authenticationRequest, callback);
                }
            });

            return true;
        }

        return processPhoneAuth(authenticationRequest, callback);
    }

    // Fills the app's credentials into the request (this changes a request the caller passed in),
    // registers a one-shot result receiver, and then launches the authentication activity. Success
    // or failure arrives later by broadcast.
    public boolean processPhoneAuth(AuthenticationRequest request, AuthenticateCallback callback) {
        AuthenticationRequest authenticationRequest = request == null ? new AuthenticationRequest() : request;
        authenticationRequest.setAppId(getAppUid());
        authenticationRequest.setAppSecret(getAppSecret());

        // Handles the first result broadcast only. It then unregisters itself and clears the
        // in-progress flag, whichever action arrived.
        BroadcastReceiver callbackBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On success, receivers are enabled and SDK_AUTHENTICATE_SUCCESSFUL is forwarded
                // explicitly to LorvivelReceiver in this app, before the caller gets the parcelled
                // AuthenticateData.
                if ("com.lorvivel.android.SDK_PHONE_BASED_AUTHENTICATE_SUCCESSFUL".equals(intent.getAction())) {
                    getClass().getSimpleName();
                    ServiceController.setReceiversEnabled(mContext, true);

                    Intent resultIntent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL");
                    resultIntent.setComponent(new ComponentName(mContext, LorvivelReceiver.class));
                    mContext.sendBroadcast(resultIntent);

                    AuthenticateData authenticateData = intent.getParcelableExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA");
                    callback.onSuccess(authenticateData);
                } else {
                    getClass().getSimpleName();
                    // On failure, the error code is read as an int from the same extra key that
                    // carries the data on success. It defaults to 1 when absent.
                    callback.onFailure(intent.getIntExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA", 1));
                }
                context.unregisterReceiver(this);
                isAuthInProgress = false;
            }
        };

        // The receiver is registered before the activity starts, so a fast result cannot be
        // missed.
        IntentFilter callbackBroadcastFilter = new IntentFilter("com.lorvivel.android.SDK_PHONE_BASED_AUTHENTICATE_SUCCESSFUL");
        callbackBroadcastFilter.addAction("com.lorvivel.android.SDK_AUTHENTICATE_FAILED");
        mContext.registerReceiver(callbackBroadcastReceiver, callbackBroadcastFilter);

        String externalId;

        Intent intent;
        // A null type or LightAuthenticationUi opens the light activity. Any other type opens the
        // full activity, either in the companion package when "com.lorvivel.weave" is installed,
        // or bundled locally with the FROM_SDK extra set.
        if ((authenticationRequest.getType() != null) &&
                (authenticationRequest.getType() != BaseAuthenticationRequest.AuthenticationType.LightAuthenticationUi)) {
            // Create authentication intent for full authentication
            if (Utils.isPackageInstalled("com.lorvivel.weave", mContext)) {
                intent = new Intent();
                intent.setComponent(new ComponentName(SDKUtils.getLorvivelPackage(),
                        AppAuthenticationActivity.class.getName()));
            } else { // open ui from lib package
                if (getContext() == null) {
                    getClass().getSimpleName();
                    callback.onFailure(1);
                    return false;
                }

                intent = new Intent(getContext(), AppAuthenticationActivity.class);
                intent.putExtra("com.lorvivel.android.FROM_SDK", true);
                CallTracer.trace();
                getMethodName();
                CallTracer.trace();
            }
        } else {
            // Create authentication intent for light Authentication Ui
            intent = new Intent(getContext(), AppAuthenticationLightActivity.class);
        }

        externalId = authenticationRequest.getExternalId();
        // The hash key is computed from this app's package name together with
        // ServerConfig.debugHashKey, and is sent alongside the app id and secret.
        intent.putExtra("com.lorvivel.android.EXTRA_APP_HASH_KEY", Utils.getHashKeyForApp(mContext, mContext.getPackageName(),
                ServerConfig.debugHashKey));
        intent.putExtra("com.lorvivel.android.EXTRA_APP_ID", authenticationRequest.getAppId());
        intent.putExtra("com.lorvivel.android.EXTRA_APP_SECRET", authenticationRequest.getAppSecret());

        // The external id is added only when non-empty. The phone extra is always put, even when
        // it is null.
        if (!TextUtils.isEmpty(externalId))
            intent.putExtra("com.lorvivel.android.EXTRA_EXTERNAL_ID", externalId);
        intent.putExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER", authenticationRequest.getPhone());
        // NEW_TASK is required because the activity is started from the stored application
        // context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return true;
    }


    /**
     * @param activity the activity to callback
     * @param SenderId the GCM sender id that was given in the application credentials
     * @deprecated
     */
    @Deprecated
    public void registerPushServerApiKey(Activity activity, String SenderId) {
        // Deprecated path: takes the GoogleCloudMessaging instance for the activity and registers
        // it under the given sender id.
        GcmRegistrar gcmRegistrar = new GcmRegistrar();
        gcmRegistrar.gcm = GoogleCloudMessaging.getInstance(activity);
        gcmRegistrar.register(activity, SenderId);
    }

    /**
     * @param activity    the activity to callback
     * @param firebaseKey the key for firebase
     * @deprecated
     */
    @Deprecated
    public void registerFirebaseToken(Activity activity, String firebaseKey) {
        // The given key becomes the registration id directly. The register call runs with an empty
        // sender id, and only when the key is non-empty.
        GcmRegistrar gcmRegistrar = new GcmRegistrar();
        gcmRegistrar.registrationId = firebaseKey;
        if(TextUtils.isEmpty(gcmRegistrar.registrationId)) {
            gcmRegistrar.getClass().getSimpleName();
        }
        else {
            gcmRegistrar.register(activity, "");
        }
    }

    /**
     * @param token    firebase push token
     */
    public void registerFirebaseToken(String token) {
        // Passes a refreshed push token to GcmRegistrar to store as the registration id.
        new GcmRegistrar().updateRegistrationId(mContext.getApplicationContext(), token);
    }

    /**
     * Revokes the app's permissions for the logged in user and logs the user out
     *
     * @param forgetMeHandler the handler to be notified on forget me request result
     */
    public void forgetMe(final Handler.Callback forgetMeHandler) {
        // With no popup the activity is never touched, so null is passed for it.
        forgetMe(null, false, forgetMeHandler);
    }

    /**
     * Revokes the app's permissions for the logged in user and logs the user out
     *
     * @param activity        the activity to show the dialog on
     * @param shouldShowPopup <code>true</code> to show the popup of forget me<br/>
     *                        <code>false</code> otherwise
     * @param forgetMeHandler the handler to be notified on forget me request result
     */
    public void forgetMe(Activity activity, boolean shouldShowPopup,
                         final Handler.Callback forgetMeHandler) {
        // Without an active session, or when a popup is asked for but there is no activity, this
        // returns without calling the handler.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return;
        } else if (shouldShowPopup && activity == null) {
            this.getClass().getSimpleName();
            return;
        }
        CallTracer.trace();
        getMethodName();
        // The immediate path only revokes permissions and pauses Placer. Unlike the
        // confirmed-dialog path, it does not stop CommandService or reset the auth state.
        if (!shouldShowPopup) {
            revokePermissions(forgetMeHandler);
            // Pause Placer
            try {
                // Class.forName throws ClassNotFoundException when the Placer library is not on
                // the classpath. The Placer calls are then skipped and the exception swallowed.
                Class.forName("com.placer.client.Placer");

                if (Placer.isActive(mContext)) {
                    Placer.deactivate(mContext);
                }
            } catch (ClassNotFoundException classNotFound) {
            }
        } else {
            // The dialog is cancelable, so the back key, a tap outside and the negative button all
            // end in onCancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setTitle(mContext.getString(R.string.lorvivel_sdk_forget_me_title));
            builder.setMessage(mContext.getString(R.string.lorvivel_sdk_forget_me_text));
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CallTracer.trace();
                            final Context context = mContext;
                            revokePermissions(forgetMeHandler);
                            // Stop the command service
                            Intent commandIntent = new Intent(mContext, CommandService.class);
                            mContext.stopService(commandIntent);

                            // The shared manager goes back to NotAuthenticated right away, before
                            // the revoke request completes.
                            if (mAuthManager != null) {
                                mAuthManager.onStateChanged(AuthenticationState.NotAuthenticated);
                            }

                            // Pause Placer
                            try {
                                Class.forName("com.placer.client.Placer");

                                if (Placer.isActive(mContext)) {
                                    Placer.deactivate(mContext);
                                }
                            } catch (ClassNotFoundException classNotFound) {
                            }
                        }
                    });

            builder.setNegativeButton(android.R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            // Cancelling reports arg1 = 0 to the handler. A confirmed revoke reports arg1 = 1
            // later, from revokePermissions once the server replies.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (forgetMeHandler != null) {
                        Message message = new Message();
                        message.arg1 = 0;
                        forgetMeHandler.handleMessage(message);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    // Service APIs
    public void getSubscriptions(final GetSubscriptionsCallbacks callbacks) {
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return;
        }
        try {
            CallTracer.trace();
            getMethodName();
            GetSubscriptionsRequestExecutor requestExecutor = new GetSubscriptionsRequestExecutor(getContext());
            requestExecutor.fetchSubscriptions(createGetSubscriptionsCallbackStub(callbacks), getAppUid());
        } catch (Exception e) {
            e.printStackTrace();
            if (callbacks != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        callbacks.onFailure(new Bundle(), 4);
                    }
                });
            }
        }
    }

    /**
     * @param eventName                     the name of the event to subscribe for
     * @param description                   description of the event
     * @param shouldIncludeHistoricalEvents Deprecated field
     * @param callbacks                     the callbacks for success/failure for this api call
     * @deprecated instead use one one of the following subscribe's calls <br>
     * @see #subscribeToEvent(String, String, SubscriptionMethod, String, SubscriptionRequestCallbacks)
     * @see #subscribeToEvent(String, String, SubscriptionRequestCallbacks)
     * @see #subscribeToEvent(String, String, String, SubscriptionRequestCallbacks)
     */
    @Deprecated
    public void subscribeToEvent(String eventName, String description,
                                 boolean shouldIncludeHistoricalEvents, SubscriptionRequestCallbacks callbacks) {
        // The historical-events flag is ignored. This is a plain PUSH subscription.
        subscribeToEvent(eventName, description, callbacks);
    }

    /**
     * Subscribes to the event with the {@link SubscriptionMethod#PUSH} subscription method
     *
     * @param eventName   the name of the event to subscribe for
     * @param description description of the event
     * @param callbacks   the callbacks for success/failure for this api call
     */
    public void subscribeToEvent(String eventName, String description,
                                 SubscriptionRequestCallbacks callbacks) {
        subscribeToEvent(eventName, description, SubscriptionMethod.PUSH, null, callbacks);
    }

    /**
     * Subscribes to the event with the {@link SubscriptionMethod#WEBHOOK} subscription method
     *
     * @param eventName   the name of the event to subscribe for
     * @param description description of the event
     * @param webhookId   the webhook id
     * @param callbacks   the callbacks for success/failure for this api call
     */
    public void subscribeToEvent(String eventName, String description, String webhookId,
                                 SubscriptionRequestCallbacks callbacks) {
        subscribeToEvent(eventName, description, SubscriptionMethod.WEBHOOK, webhookId, callbacks);
    }

    /**
     * Subscribes to the event with the specified subscription method
     *
     * @param eventName          the name of the event to subscribe for
     * @param description        description of the event
     * @param subscriptionMethod defines the way of getting the event after the subscription
     *                           (options: using a push notification or a webhook)
     * @param webhookId          the webhook id (required when the method targets a webhook)
     * @param callbacks          the callbacks for success/failure for this api call
     */
    public void subscribeToEvent(String eventName, String description,
                                 SubscriptionMethod subscriptionMethod,
                                 String webhookId, SubscriptionRequestCallbacks callbacks) {
        // Unlike most session checks, this one reports through the callbacks, with code 7 and a
        // "result" message. callbacks must therefore be non-null.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            Bundle bundle = new Bundle();
            bundle.putString("result", "User isn't logged in, " + getMethodName()
                    + " can't be initiated.");
            callbacks.onFailure(eventName, bundle, 7);
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return;
        }
        // Explicit method and webhook id are passed through, and true selects the register action.
        subscribeAux(eventName, description, callbacks, webhookId, subscriptionMethod, true);
    }

    /**
     * Removes the subscription to the given event
     *
     * @param eventName   the name of the event
     * @param description description of the event
     * @param reserved    keep always as true for backwards compatibility
     * @param callbacks   the callbacks for success/failure for this api call
     */
    public void removeSubscription(String eventName, String description,
                                   boolean reserved, SubscriptionRequestCallbacks callbacks) {
        // reserved is ignored.
        removeSubscription(eventName, description, callbacks);
    }

    /**
     * Removes the subscription to the given event
     *
     * @param eventName   the name of the event
     * @param description description of the event
     * @param callbacks   the callbacks for success/failure for this api call
     */
    public void removeSubscription(String eventName, String description,
                                   SubscriptionRequestCallbacks callbacks) {
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return;
        }
        // This goes through the five-argument subscribeAux, which derives the method from the null
        // webhook id, so removal is always sent as PUSH.
        subscribeAux(eventName, description, callbacks, null, false);
    }

    /**
     * Checks whether an event should subscribed or un-subscribed - i.e. is this a known event name
     *
     * @param eventName the event name
     * @return <code>true</code> if the event is a valid event which can be subscribed to an event
     */
    public boolean shouldSubscribeToEvent(String eventName) {
        // True only with an active session, a non-empty name, and a matching entry in the locally
        // stored event definitions. No network call is made.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return false;
        }
        if (TextUtils.isEmpty(eventName))
            return false;

        EventDefinitionTableHandler handler = EventDefinitionTableHandler.getInstance();
        EventDefinition knownEvent = handler.getEventDefinitionByName(mContext, eventName);

        if (knownEvent != null) {
            return true;
        }
        return false;
    }

    // End of service APIs

    /**
     * Retrieve app's permissions.
     *
     * @param callbacks a callback to retrieve app permissions
     */
    public void getAppPermissions(GetPermissionsRequestCallbacks callbacks) {
        CallTracer.trace();

        GetPermissionsRequestExecutor requestExecutor = new GetPermissionsRequestExecutor(getContext());
        requestExecutor.fetchPermissions(getAppUid(), callbacks);
    }

    /**
     * @param permissions the list of permissions to check
     * @return the same permission list with updated active permissions
     */
    public ArrayList<Permission> getPermissionStatus(ArrayList<Permission> permissions) {
        CallTracer.trace();

        PermissionStatusUpdater statusUpdater = new PermissionStatusUpdater(getContext());
        return statusUpdater.markActivePermissions(permissions);
    }

    /**
     * Enables or disables automatic syncing of logs
     *
     * @param enabled if <code>true</code> enables the log syncing otherwise disables it
     * @deprecated
     */
    @Deprecated
    public void enableAutomaticallySyncLogs(boolean enabled) {
        // The current value is read first, but only the write below takes effect.
        LorvivelPreferences pref = LorvivelPreferences.getInstance(mContext);
        pref.shouldSendBackgroundLog();
        pref.setShouldSendBackgroundLog(enabled);
        CallTracer.trace();
        getMethodName();
    }

    /**
     * Let the SDK handle state alert messages
     *
     * @param enabled <code>true</code> to enable
     *                <code>false</code> to disable
     */
    public void enableLorvivelHandingStateAlertMessages(boolean enabled) {
        // Sets both the permission and the sensor alert flags to the same value.
        enableLorvivelHandlePermissions(enabled);
        enableLorvivelHandleSensorsState(enabled);
        CallTracer.trace();
        getMethodName();
    }

    /**
     * Let the SDK handle permission state alert messages
     *
     * @param enabled <code>true</code> to enable
     *                <code>false</code> to disable
     */
    public void enableLorvivelHandlePermissions(boolean enabled) {
        LorvivelPreferences pref = LorvivelPreferences.getInstance(mContext);
        pref.setLorvivelHandlesStateAlert(enabled);
        CallTracer.trace();
        getMethodName();
    }

    /**
     * Let the SDK handle sensor state alert messages
     *
     * @param enabled <code>true</code> to enable
     *                <code>false</code> to disable
     */
    public void enableLorvivelHandleSensorsState(boolean enabled) {
        LorvivelPreferences pref = LorvivelPreferences.getInstance(mContext);
        pref.setSensorStateAlert(enabled);
        CallTracer.trace();
        getMethodName();
    }


    /**
     * @param enabled <code>true</code> to enable pedometer with high battery usage
     *                <code>false</code> to disable pedometer with high battery usage
     */
    public void enablePedometerWithHighBatteryUsage(boolean enabled) {
        LorvivelPreferences prefs = LorvivelPreferences.getInstance(mContext);
        prefs.setShouldUseCustomPedometer(enabled);
        CallTracer.trace();
        getMethodName();
    }

    // A fixed string, not read from build configuration.
    public String getSdkVersion() {
        CallTracer.trace();
        return "5.3.0";
    }

    /**
     * @param label the label of the location type<br/>
     * @return the list of user's locations with the given label
     */
    public ArrayList<PlaceNode> getUserPlaceByLabelType(String label) {
        // Returns null without a session, but an empty list when no location node carries the
        // label.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return null;
        }

        ArrayList<PlaceNode> placeNodes = new ArrayList<>();

        NodeTableHandler nodesTable = NodeTableHandler.getInstance(mContext);
        ArrayList<Node> locationNodes = nodesTable.getNodesByType(mContext, "location");

        // Each location node with a matching label becomes a PlaceNode built from its address, id
        // and creation time.
        for (Node node : locationNodes) {
            if (node.hasLabel(label)) {
                placeNodes.add(new PlaceNode(node.address, node.lorvivelId, node.createdAt));
            }
        }

        return placeNodes;
    }

    /**
     * This function returns the list of devices pair for the user in async callback
     *
     * @return <code>false</code> if the user isn't logged in
     */
    public boolean getKnownDevices(final DevicesRequestCallback callback) {
        // Returns false only when there is no session. When the network is down it still returns
        // true and reports code 3 through the callback, so true means the callback will be called.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return false;
        }
        CallTracer.trace();
        getMethodName();
        DevicesRequestExecutor devicesRequestExecutor = new DevicesRequestExecutor();
        Context context = mContext;
        String appUid = getAppUid();
        if (!DeviceNetworkUtils.isNetworkAvailable(context)) {
            callback.onFailure(3);
        } else {
            new DevicesRequest(new RequestParams(context, appUid, ServerConfig.getApiUrl(context), Request.Method.GET,
                    new KnownDevicesFetcherCallback(devicesRequestExecutor, context, callback)))
                    .execute();
        }
        // The device list itself is delivered asynchronously through KnownDevicesFetcherCallback.
        return true;
    }

    /**
     * This function returns the list of possible capabilities that attached to a device
     *
     * @return the list of capabilities
     */
    public ArrayList<Capability> getKnownCapabilities() {
        // Reads all capabilities from the local table. Returns null, not an empty list, when there
        // is no session.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return null;
        }

        CallTracer.trace();
        getMethodName();
        CapabilitiesTable handler = CapabilitiesTable.getInstance();
        return handler.getAllCapabilities(mContext);
    }

    /**
     * This method checks if one of the user's device has a specific capability
     *
     * @param capability the capability to check
     * @return <code>true</code> if found a device with the given capability
     */
    public boolean hasDeviceWithCapability(String capability) {
        // Checks the user's device nodes one by one. Each node's name is looked up in the device
        // table, and the device's capabilities are compared with the argument ignoring case, so
        // "steps" matches "Steps". Nodes without a name, or with an unknown device, contribute no
        // capabilities.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return false;
        } else if (TextUtils.isEmpty(capability)) {
            this.getClass().getSimpleName();
            return false;
        }

        CallTracer.trace();
        getMethodName();
        NodeTableHandler nodesTable = NodeTableHandler.getInstance(mContext);
        // The device table is queried once per node, inside the loop.
        ArrayList<Node> nodes = nodesTable.getNodesByType(mContext, "device");
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            DeviceTableHandler deviceHandler = DeviceTableHandler.getInstance();
            String deviceName = node.name;
            ArrayList<Capability> capabilities = new ArrayList<>();
            if (!TextUtils.isEmpty(deviceName)) {
                Device device = deviceHandler.getDeviceByName(mContext, deviceName);
                if (device != null) {
                    capabilities = device.getCapabilities();
                }
            }

            for (int j = 0; j < capabilities.size(); j++) {
                if (capability.equalsIgnoreCase(capabilities.get(j).getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param callback a callback to be called after the device service flow is done
     */
    public boolean addDevice(PickerCallback callback) {
        // The picker receiver is registered before the pickers launch, so the result broadcast is
        // caught. Each call registers a new one-shot receiver.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return false;
        }
        CallTracer.trace();
        setBroadcastForPicker(callback);

        PickersLauncher launcher = PickersLauncher.getInstance();
        AppIntent account = new AppIntent(getAppUid());
        launcher.launch(mContext, Consts.PickersSelection.Services.ordinal(), Consts.PickersCookie.None, account);

        return true;
    }

    /**
     * This method opens this list of services by filtered capabilities
     *
     * @param requestedCapabilities the list of capabilities to be filtered by
     * @param callback              a callback to be called after the device service flow is done
     */
    public boolean addDevice(ArrayList<String> requestedCapabilities, PickerCallback callback) {
        // Sorts the caller's list in place before launching the picker. For example, ["sleep",
        // "heart"] becomes ["heart", "sleep"] in the caller's own list. A null or empty list
        // returns false.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return false;
        } else if (requestedCapabilities == null || requestedCapabilities.isEmpty()) {
            this.getClass().getSimpleName();
            return false;
        }

        // Sort the string list
        Collections.sort(requestedCapabilities);
        TextUtils.join(", ", requestedCapabilities);
        CallTracer.trace();
        setBroadcastForPicker(callback);

        PickersLauncher launcher = PickersLauncher.getInstance();
        CapabilitiesIntent capabilitiesIntent = new CapabilitiesIntent(getAppUid(), requestedCapabilities);
        launcher.launch(mContext, Consts.PickersSelection.Services.ordinal(), Consts.PickersCookie.None, capabilitiesIntent);

        return true;
    }

    /**
     * This method open a specific device request by its name for example googlefit
     *
     * @param deviceName the name of the device to add
     * @param callback   a callback to be called after the device service flow is done
     */
    public boolean addDevice(String deviceName, PickerCallback callback) {
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return false;
        }

        if (TextUtils.isEmpty(deviceName)) {
            this.getClass().getSimpleName();
            return false;
        }

        // Only devices already present in the local device table can be opened directly. Any other
        // name returns false without launching a picker.
        DeviceTableHandler deviceHandler = DeviceTableHandler.getInstance();
        Device knownDevice =
                deviceHandler.getDeviceByName(mContext, deviceName);

        if (knownDevice == null) {
            this.getClass().getSimpleName();
            new StringBuilder().append(deviceName)
                    .append(" isn't a known device, you can use getKnownDevices method in order to receive devices' list.");
            return false;
        }

        CallTracer.trace();
        this.getClass().getSimpleName();

        setBroadcastForPicker(callback);

        PickersLauncher launcher = PickersLauncher.getInstance();
        DeviceNameIntent deviceNameIntent = new DeviceNameIntent(getAppUid(), deviceName);
        launcher.launch(mContext, Consts.PickersSelection.Services.ordinal(), Consts.PickersCookie.None, deviceNameIntent);

        return true;
    }

    /**
     * adds a place to the logged in user.
     * location of the place is either provided by it's latitude/longitude,
     * or autodetected from the current user's device location if latitude/longitude are 0
     *
     * @param label     the label of the place
     * @param latitude  latitude of location of place
     * @param longitude longitude of location of place
     * @param name      (optional) user defined name of location
     * @param address   (optional) preferred place address
     * @param callback  callback receiving ack (or error) when the command is handled by the server
     * @deprecated use this method instead {@link #addPlace(String, double, double, String, String, AddPlaceListener)}
     */
    @Deprecated
    public boolean addPlace(String label, double latitude, double longitude, String name,
                            String address, final AddPlaceCallback callback) {
        // Adapter for the older callback type: the error code and message from the listener are
        // dropped and onFailure() is called with no arguments. Returns true even when the inner
        // call fails early.
        addPlace(label, latitude, longitude, name, address, new AddPlaceListener() {
            @Override
            public void onSuccess(PlaceNode placeNode) {
                if (callback != null) {
                    callback.onSuccess(placeNode);
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });

        return true;
    }

    /**
     * adds a place to the logged in user.
     * location of the place is either provided by it's latitude/longitude,
     * or autodetected from the current user's device location if latitude/longitude are 0
     *
     * @param label     the label of the place
     * @param latitude  latitude of location of place
     * @param longitude longitude of location of place
     * @param name      (optional) user defined name of location
     * @param address   (optional) preferred place address
     * @param listener  item to report the result of operation
     */
    public boolean addPlace(
            String label,
            double latitude,
            double longitude,
            String name,
            String address,
            AddPlaceListener listener) {

        // Validation stops at the first problem and reports it to the listener, if one was given:
        // no session 24, no network 3, unknown label 20, no location fix 21, bad latitude 22, bad
        // longitude 23. Each of these returns false.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            String msg = "User isn't logged in, " + getMethodName() + " can't be initiated, will not add place.";
            this.getClass().getSimpleName();
            if (listener != null) {
                listener.onFailure(24, msg);
            }

            return false;
        }

        if (!DeviceNetworkUtils.isNetworkAvailable(getContext())) {
            if (listener != null) {
                listener.onFailure(3, "No internet connection");
            }

            return false;
        }

        LabelDefinitionsTable.Holder.getInstance();

        // The label is lowercased before the lookup, so "Home" and "home" resolve to the same
        // definition.
        PlaceInfo placePredefinition = LabelDefinitionsTable
                .findDefinition(mContext, label == null ? null : label.toLowerCase());

        if (placePredefinition == null) {
            String msg = "The label provided( " + label + ") isn't a valid Nimbus label. "
                    + "Check out : https://dev.docs-portal.example/docs/api/labels ->  are you sure the label is in that list?";
            this.getClass().getSimpleName();
            if (listener != null) {
                listener.onFailure(20, msg);
            }

            return false;
        }

        // Exactly (0, 0) means "use the device's location", so that point can't be given
        // explicitly. A latitude of 0 with a non-zero longitude is taken as given.
        boolean isLatitudeAndLongitudeEmpty = (latitude == 0 && longitude == 0);

        if (isLatitudeAndLongitudeEmpty) {
            Location lastKnownLocation = getLastKnownLocation();

            if (lastKnownLocation != null) {
                latitude = lastKnownLocation.getLatitude();
                longitude = lastKnownLocation.getLongitude();
            } else {
                String msg = "latitude and longitude are both 0, so Nimbus wants to look for your user's current location, "
                        + "but the last known location is not available";
                this.getClass().getSimpleName();
                if (listener != null) {
                    listener.onFailure(21, msg);
                }

                return false;
            }
        }

        // A coordinate also needs at least six fraction digits as Double.toString prints it. For
        // example, 32.0853 prints as "32.0853", which has four digits and fails with code 22, and
        // 32.085300 fails the same way because the trailing zeros are not printed.
        if (!isValidCoordinate(latitude)
                || latitude > 90.0
                || latitude < -90.0) {
            String msg = "Latitude should have at least 6 digits after decimal point, "
                    + "or between [-90,90]. Can't add this location. http://gis.stackexchange.com/a/8674";
            this.getClass().getSimpleName();
            if (listener != null) {
                listener.onFailure(22, msg);
            }
            return false;
        } else if (!isValidCoordinate(longitude)
                || longitude > 180.0
                || longitude < -180.0) {
            String msg = "Longitude should have at least 6 digits after decimal point, "
                    + "or between [-180,180]. Can't add this location. http://gis.stackexchange.com/a/8674";
            this.getClass().getSimpleName();
            if (listener != null) {
                listener.onFailure(23, msg);
            }
            return false;
        }

        CallTracer.trace();
        getMethodName();

        // Only a non-empty address is trimmed. A null address stays null.
        address = TextUtils.isEmpty(address) ? address : address.trim();

        GooglePlace place = new GooglePlace();
        place.lat = latitude;
        place.lon = longitude;
        place.formattedAddress = address;
        place.customName = name;

        Node node = BroadcastHelper.toPlaceEntity(place, true);

        ArrayList<PlaceInfo> placeInfos = new ArrayList<>();
        placeInfos.add(placePredefinition);

        // The node carries exactly one label: the matched definition.
        node.labels = placeInfos;

        // The place is added on a new background thread. The listener receives the outcome from
        // that task, and true means only that the task was started.
        new Thread(new PlaceAddTask(mContext, node, placePredefinition, placeInfos, listener)).start();

        return true;
    }

    /**
     * This function returns the full name, eMail, country, birthday ,
     * gender of the signed in logged in user
     *
     * @param callback the callbacks to be invoked
     */
    public void getUserDetails(final UserDetailsCallbacks callback) {
        // Without a session this returns silently and never invokes the callback. Without a
        // network it reports code 3 with an empty bundle.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return;
        }
        CallTracer.trace();
        getMethodName();

        UserDetailsFetcher userDetailsFetcher = new UserDetailsFetcher(getContext());
        String appUid = getAppUid();
        if (!DeviceNetworkUtils.isNetworkAvailable(userDetailsFetcher.context)) {
            callback.onFailure(new Bundle(), 3);
            return;
        }
        new UserDetailsRequest(new RequestParams(userDetailsFetcher.context, appUid,
                ServerConfig.getApiUrl(userDetailsFetcher.context), Request.Method.GET,
                new UserDetailsFetcherCallback(userDetailsFetcher, callback))).execute();
    }

    /**
     * This function returns the phone of the signed in logged in user
     *
     * @param callback the callbacks to be invoked
     */
    public void getUserPhone(final UserPhoneCallbacks callback) {
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return;
        }

        CallTracer.trace();
        getMethodName();

        UserPhoneFetcher userPhoneFetcher = new UserPhoneFetcher(getContext());
        String appUid = getAppUid();
        if (!DeviceNetworkUtils.isNetworkAvailable(userPhoneFetcher.context)) {
            callback.onFailure(new Bundle(), 3);
            return;
        }
        new UserPhoneRequest(new RequestParams(userPhoneFetcher.context, appUid,
                ServerConfig.getApiUrl(userPhoneFetcher.context), Request.Method.GET,
                new UserPhoneFetcherCallback(userPhoneFetcher, callback))).execute();
    }

    /**
     * Gets the logged in user current situation.
     *
     * @param callback  the callbacks to be invoked
     * @param timestamp the time stamp from when current situation to be sent in milliseconds
     */
    public void getUserSituation(final SituationCallbacks callback, long timestamp) {
        // A timestamp of zero or less, like a missing session, returns without invoking the
        // callback.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return;
        } else if (timestamp <= 0) {
            this.getClass().getSimpleName();
            return;
        }

        CallTracer.trace();
        getMethodName();

        SituationFetcher situationFetcher = new SituationFetcher(getContext());
        // Converts milliseconds to whole seconds by integer division. For example, 1500 ms becomes
        // 1.
        TimestampHolder timestampHolder = new TimestampHolder(timestamp / 1000L);
        String appUid = getAppUid();
        if (!DeviceNetworkUtils.isNetworkAvailable(situationFetcher.context)) {
            callback.onFailure(new Bundle(), 3);
            return;
        }
        // Local data is synced with the server, if needed, before the situation request, so the
        // answer can include recent samples.
        DataCollectionUtils.syncWithServerIfNecessary(situationFetcher.context, true, SyncSource.ApiServices, null);
        new SituationsRequest(new RequestParams(situationFetcher.context, appUid,
                ServerConfig.getApiUrl(situationFetcher.context), Request.Method.GET,
                new SituationFetcherCallback(situationFetcher, callback)), timestampHolder).execute();
    }

    /**
     * Get user access token
     *
     * @return user access token as string
     */
    public String getUserAccessToken() {
        // Returns null without a session or when the app id is empty. Otherwise it returns the
        // per-app token stored in preferences, keyed by the app id.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return null;
        }

        if (!TextUtils.isEmpty(getAppUid())) {
            LorvivelPreferences sdkPreferences = LorvivelPreferences.getInstance(mContext);
            return sdkPreferences.getUserAuthToken(getAppUid());
        }

        return null;
    }

    /**
     * This function returns the daily summary for user
     *
     * @param timestamp time stamp for the daily summary in milliseconds
     * @param callback  the callbacks to be invoked
     */
    public void getDailySummary(long timestamp, final DailySummaryCallbacks callback) {
        // The timestamp is reduced to a yyyy-MM-dd day string by TimeUtils, so any two times on
        // the same formatted day give the same request.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return;
        } else {
            CallTracer.trace();
            getMethodName();
            // Execute the getDailySummary command
            DailySummaryRequestExecutor dailyExecuter = new DailySummaryRequestExecutor(getContext());
            String appUid = getAppUid();
            if (!DeviceNetworkUtils.isNetworkAvailable(dailyExecuter.context)) {
                callback.onFailure(new Bundle(), 3);
                return;
            }
            // As with situations, a sync runs before the summary is requested.
            DataCollectionUtils.syncWithServerIfNecessary(dailyExecuter.context, true, SyncSource.ApiServices, null);
            new DailySummaryRequest(new RequestParams(dailyExecuter.context, appUid,
                    ServerConfig.getApiUrl(dailyExecuter.context), Request.Method.GET,
                    new DailySummaryFetcherCallback(dailyExecuter, callback)),
                    TimeUtils.formatTime(timestamp, "yyyy-MM-dd")).execute();
        }
    }

    /**
     * This function returns the sleep profile for the user
     *
     * @param startTimeStamp the start timestamp for sleep profile in milliseconds
     * @param endTimeStamp   the end timestamp for sleep profile in milliseconds
     * @param callback       the callbacks to be invoked
     */
    public void getSleepProfile(long startTimeStamp, long endTimeStamp,
                                final SleepProfileCallbacks callback) {
        // Both bounds are reduced to yyyy-MM-dd days. Their order is not checked here.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return;
        }
        CallTracer.trace();
        getMethodName();
        SleepProfileRequestHolder sleepProfileRequestHolder = new SleepProfileRequestHolder(getContext());
        String appUid = getAppUid();
        if (!DeviceNetworkUtils.isNetworkAvailable(sleepProfileRequestHolder.context)) {
            callback.onFailure(new Bundle(), 3);
            return;
        }
        DataCollectionUtils.syncWithServerIfNecessary(sleepProfileRequestHolder.context, true, SyncSource.ApiServices, null);
        new SleepProfileRequest(new RequestParams(sleepProfileRequestHolder.context, appUid,
                ServerConfig.getApiUrl(sleepProfileRequestHolder.context), Request.Method.GET,
                new SleepProfileFetcherCallback(sleepProfileRequestHolder, callback)),
                TimeUtils.formatTime(startTimeStamp, "yyyy-MM-dd"),
                TimeUtils.formatTime(endTimeStamp, "yyyy-MM-dd")).execute();
    }


    /**
     * This function triggers the test app to trigger a simulation event
     */
    @Deprecated
    public boolean simulateAnEvent() {
        // NO_HISTORY keeps the simulation activity out of the back stack. NEW_TASK is needed
        // because it is started from the application context.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return false;
        }
        CallTracer.trace();
        getMethodName();
        Intent intent = new Intent(mContext, EventSimulationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return true;
    }

    /**
     * This function triggers the test app to trigger a simulation event
     *
     * @param eventName     The name of the event to simulate
     * @param eventCallback The callback methods of simulation success or failure
     */
    public void simulateAnEvent(final String eventName, final SimulateEventCallBack eventCallback) {
        // Without a session, eventCallback receives onFailure, so it must be non-null. Otherwise
        // the event is POSTed to the events endpoint as a test event, and
        // EventSimulatorSuccessCallback and EventSimulatorErrorCallback report the outcome.
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            eventCallback.onFailure(eventName,
                    "User must be logged in before trying to simulate an event");
            return;
        }
        // Both time arguments are the current time in whole epoch seconds.
        SimulateEventCommand command = new SimulateEventCommand(System.currentTimeMillis() / 1000,
                System.currentTimeMillis() / 1000, eventName, eventCallback);
        Context context = mContext;
        if (BroadcastHelper.hasActiveSession(context)) {
            // The events path is appended straight onto the API base URL.
            String url = ServerConfig.getApiUrl(context) + "api/events";
            JSONObject body = new JSONObject();
            try {
                body.put("metadata", new JSONObject());
                body.put("timestamp", command.startTime);
                body.put("detectionTimestamp", command.delaySeconds);
                body.put("name", command.eventName);
                body.put("test", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.getInstance(context.getApplicationContext())
                    .log(Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "LorvivelApiClient",
                            "simulateAnEvent()", "PostEventCommand: " + command.eventName + " " + command.startTime);
            EventSimulatorSuccessCallback successListener =
                    new EventSimulatorSuccessCallback(command, context, url);
            EventSimulatorErrorCallback errorListener = new EventSimulatorErrorCallback(command);
            // 1 is Volley's Request.Method.POST value.
            JsonRequest.RequestSpecBuilder specBuilder = new JsonRequest.RequestSpecBuilder(url, 1);
            specBuilder.setParams(body).setSuccessListener(successListener).setErrorListener(errorListener);
            NetworkRequestWrapper.enqueueRequest(context.getApplicationContext(), specBuilder.build());
        }
    }

    /**
     * This function sends a feedback to the server if an event occurred correctly or not
     *
     * @param eventId the server's id for the event
     * @param status  the feedback on the event
     */
    public void sendFeedbackOnEvent(String eventId, boolean status) {
        // Checks the event id first, then the session. Failures of the request are only logged;
        // there is no callback to the caller.
        if (TextUtils.isEmpty(eventId)) {
            this.getClass().getSimpleName();
            new StringBuilder("nimbusId is empty,").append(getMethodName()).append(" can't be initiated.");
            return;
        }
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return;
        }

        CallTracer.trace();
        getMethodName();

        // The listener only logs. The caller cannot observe success or failure.
        RequestParams params = new RequestParams(
                mContext,
                ServerConfig.getApiUrl(mContext),
                Request.Method.POST,
                new ResponseListener() {
                    @Override
                    public void onResultSuccess(BaseResponseData result,
                                                Object originalBody) {
                        Logger.log(mContext, Logger.Level.INFO,
                                Logger.Category.DEFAULT, Logger.Type.CALLBACK,
                                "LorvivelApiClient",
                                "sendFeedbackOnEvent()",
                                "SUCCESS");
                    }

                    @Override
                    public void onResultError(String errorResponse, Object originalBody) {
                        Logger.log(mContext, Logger.Level.ERROR,
                                Logger.Category.DEFAULT, Logger.Type.CALLBACK,
                                "LorvivelApiClient",
                                "sendFeedbackOnEvent()",
                                "FAILED: " + errorResponse);
                        this.getClass().getSimpleName();
                    }
                });
        EventFeedbackRequest request = new EventFeedbackRequest(params, eventId,
                status);
        request.execute();
    }

    /**
     * This function sends a feedback to the server if an event occurred correctly or not
     *
     * @param context the application context
     * @param eventId the server's id for the event
     */
    public static void sendFeedbackOnEvent(final Context context, String eventId) {
        // Static form for code that has only a Context, such as a receiver. It sends the request
        // without the status flag, and a null context or empty id returns at once.
        if (context == null) {
            return;
        } else if (TextUtils.isEmpty(eventId)) {
            context.getClass().getSimpleName();
            return;
        }
        if (!BroadcastHelper.hasActiveSession(context)) {
            context.getClass().getSimpleName();
            return;
        }

        RequestParams params = new RequestParams(
                context,
                ServerConfig.getApiUrl(context),
                Request.Method.POST,
                new ResponseListener() {
                    @Override
                    public void onResultSuccess(BaseResponseData result,
                                                Object originalBody) {
                        Logger.log(context, Logger.Level.INFO,
                                Logger.Category.DEFAULT, Logger.Type.CALLBACK,
                                "LorvivelApiClient",
                                "sendFeedbackOnEvent()",
                                "SUCCESS");
                    }

                    @Override
                    public void onResultError(String errorResponse, Object originalBody) {
                        Logger.log(context, Logger.Level.ERROR,
                                Logger.Category.DEFAULT, Logger.Type.CALLBACK,
                                "LorvivelApiClient",
                                "sendFeedbackOnEvent()",
                                "FAILED: " + errorResponse);
                        this.getClass().getSimpleName();
                    }
                });
        EventFeedbackRequest request = new EventFeedbackRequest(params, eventId);
        request.execute();
    }

    public void enableLogFile(boolean mEnable) {
        return;
    }

    /**
     * Get the list of location based events which are allowed to be subscribed/unsubscribed
     * by 3rd party apps
     *
     * @return the list of event names which should be location based by definition
     */
    public ArrayList<String> getLocationBasedEvents() {
        // An event counts as location based when its predefined parameters yield at least one
        // label. Without a session the result is an empty list, not null.
        ArrayList<String> events = new ArrayList<>();
        if (!BroadcastHelper.hasActiveSession(mContext)) {
            this.getClass().getSimpleName();
            new StringBuilder("User isn't logged in, ").append(getMethodName()).append(" can't be initiated.");
            return events;
        }

        CallTracer.trace();
        getMethodName();

        EventDefinitionTableHandler handler = EventDefinitionTableHandler.getInstance();
        ArrayList<EventDefinition> definitions =
                handler.getAllEventDefinitions(mContext);
        for (int i = 0; i < definitions.size(); i++) {
            ArrayList<String> labels = getLabels(definitions.get(i).getName());
            if (!labels.isEmpty()) {
                events.add(definitions.get(i).getName());
            }
        }

        // Names are sorted ascending with empty names moved to the end. For example, ["b", "",
        // "a"] becomes ["a", "b", ""].
        Collections.sort(events, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                if (TextUtils.isEmpty(a)) {
                    return 1;
                } else if (TextUtils.isEmpty(b)) {
                    return -1;
                }
                return a.compareTo(b);
            }
        });

        return events;
    }

    //********************************
    //******* Private Methods ********
    //********************************


    private void revokePermissions(final Handler.Callback forgetMeHandler) {
        // Sends a DELETE for the app's access tokens. Once the revoker reports back, the user is
        // logged out and the handler receives arg1 = 1, whatever the boolean result was.
        BooleanCallback booleanCallback = new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                ServiceController.getInstance().logout(getContext());
                // If message callback is supplied, send the callback message
                if (forgetMeHandler != null) {
                    Message message = new Message();
                    message.arg1 = 1;
                    forgetMeHandler.handleMessage(message);
                }
            }
        };

        RevokePermissionsHolder holder = new RevokePermissionsHolder(getContext());
        String appUid = getAppUid();
        new AccessTokensRequest(new RequestParams(holder.context, appUid, ServerConfig.getApiUrl(holder.context), Request.Method.DELETE,
                new PermissionsRevokerCallback(holder, booleanCallback))).execute();
    }

    // Chooses WEBHOOK when a webhook id is given and PUSH otherwise, then delegates to the full
    // form.
    @SuppressWarnings("deprecation")
    private void subscribeAux(final String eventName, String description,
                              final SubscriptionRequestCallbacks callbacks,
                              String webhookId, boolean subscribe) {
        SubscriptionMethod subscriptionMethod = !TextUtils.isEmpty(webhookId)
                ? SubscriptionMethod.WEBHOOK : SubscriptionMethod.PUSH;

        subscribeAux(eventName, description, callbacks, webhookId, subscriptionMethod, subscribe);
    }

    /**
     * Handle a subscription command
     *
     * @param subscribe <code>true</code> for subscription, <code>false</code> for removing
     *                  subscription
     * @param eventName the event name to call for subscription
     */
    private void subscribeAux(
            final String eventName,
            String description,
            final SubscriptionRequestCallbacks callbacks,
            String webHookId,
            SubscriptionMethod subscriptionMethod,
            boolean subscribe) {

        // With validation enabled, an event missing from the local definitions is dropped without
        // invoking the callbacks. shouldSubscribeToEvent also requires an active session.
        if (LorvivelPreferences.getInstance(mContext).isSubscribeEventValidationEnabled()
                && !shouldSubscribeToEvent(eventName)) {
            this.getClass().getSimpleName();
            new StringBuilder("Event ").append(eventName)
                    .append(" isn't a valid Nimbus event, can't subscribe to this event.");
            return;
        }

        // ALL and WEBHOOK both need a webhook id. Without one, the call fails with code 18 and a
        // "result" message naming the method.
        if (TextUtils.isEmpty(webHookId) &&
                (SubscriptionMethod.ALL.equals(subscriptionMethod) || (SubscriptionMethod.WEBHOOK.equals(subscriptionMethod)))) {
            Bundle bundle = new Bundle();
            bundle.putString("result", "Invalid method - " + subscriptionMethod.name() + ", webhookId not defined");
            callbacks.onFailure(eventName,
                    bundle,
                    18);
            return;
        }

        // Fall back to the event name if no description is given
        if (TextUtils.isEmpty(description)) {
            description = eventName;
        }
        // The subscribe flag selects the register or unregister action. The usage description is
        // generated from the event name.
        SubscriptionRequest subscriptionRequest = new SubscriptionRequest.Builder(
                description,
                eventName,
                subscribe ? "com.lorvivel.android.ACTION_REGISTER_EVENT" : "com.lorvivel.android.ACTION_UNREGISTER_EVENT",
                "Sample usage description for " + eventName,
                subscriptionMethod,
                webHookId,
                getAppUid()).build();

        // The executor works over a binder, so its failure surfaces as RemoteException.
        try {
            CallTracer.trace();
            SubscriptionRequestExecutor subscriptionRequestExecutor = new SubscriptionRequestExecutor(
                    getContext());

            subscriptionRequestExecutor.execute(subscriptionRequest,
                    createRequestCallbackStub(callbacks));
        } catch (RemoteException e) {
            e.printStackTrace();

            // Reported on the main thread as code 4, matching the stub's delivery thread for
            // ordinary results.
            if (callbacks != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        callbacks.onFailure(eventName, new Bundle(), 4);
                    }
                });
            }
        }
    }

    // Wraps app callbacks in a binder stub. Each result is reposted to the main looper, so the
    // app's callbacks run on the UI thread, and a null callbacks object simply drops results.
    private com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks.Stub createRequestCallbackStub(
            final SubscriptionRequestCallbacks callbacks) {
        return new com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks.Stub() {

            @Override
            public void onSuccess(final String eventName, final Bundle resultData, final String descJson)
                    throws RemoteException {
                if (callbacks != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            callbacks.onSuccess(eventName, resultData, descJson);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final String eventName, final Bundle resultData, final int errorCode)
                    throws RemoteException {
                if (callbacks != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            callbacks.onFailure(eventName, resultData, errorCode);
                        }
                    });
                }
            }

        };
    }


    // Same main-thread reposting as createRequestCallbackStub, but callbacks is not null-checked
    // here. On failure, the incoming bundle is replaced by a new empty Bundle and only the error
    // code is passed on.
    private com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks.Stub createGetSubscriptionsCallbackStub(final GetSubscriptionsCallbacks callbacks) {
        return new com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks.Stub() {
            @Override
            public void onSuccess(final List<AppSubscription> subscriptions) throws RemoteException {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callbacks.onSuccess(subscriptions);
                    }
                });
            }

            @Override
            public void onFailure(final Bundle bundle, final int errorCode) throws RemoteException {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callbacks.onFailure(new Bundle(), errorCode);
                    }
                });
            }
        };
    }

    /**
     * Check if an event is location based, the decision is based on if it has
     * defined labels
     *
     * @param eventName the event name to check
     * @return the labels or an empty list if there are none
     */
    private ArrayList<String> getLabels(String eventName) {
        // Returns an empty list for an unknown event. Otherwise it returns every "label" value
        // found in the event's predefined parameter objects.
        ArrayList<String> labels = new ArrayList<>();
        // Check if this event is a location based event
        EventDefinitionTableHandler handler = EventDefinitionTableHandler
                .getInstance();
        EventDefinition requestedEvent = handler.getEventDefinitionByName(mContext,
                eventName);
        if (requestedEvent == null) {
            this.getClass().getSimpleName();
            new StringBuilder("Event ").append(eventName).append(" isn't a nimbus event.");
            return labels;
        }
        JSONObject predefinedParams = requestedEvent.mPredefinedParams;
        // Empty parameters are only noted. The loop below then adds nothing and the list stays
        // empty.
        if (predefinedParams.length() == 0) {
            this.getClass().getSimpleName();
            new StringBuilder("Event ").append(eventName).append(" has no labels, so nothing is missing");
        }

        Iterator<String> iterator = predefinedParams.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Each value under a key is read as a JSON object, and a label is taken only when that
            // object has a "label" field.
            JSONObject jsonObject = predefinedParams.optJSONObject(key);
            if (jsonObject.has("label")) {
                try {
                    labels.add(jsonObject
                            .getString("label"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
        return labels;
    }

    // Returns the name of the method that called this one, used in log messages. It returns "" if
    // reading the stack fails.
    private String getMethodName() {
        try {
            // On Android's runtime, frame 0 is the VM's stack walk, 1 is Thread.getStackTrace and
            // 2 is this method, so index 3 is the caller, for example "getUserDetails".
            String methodName = ((Thread.currentThread().getStackTrace()[3])
                    .getMethodName());
            this.getClass().getSimpleName();
            return methodName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Registers a one-shot receiver for the picker result, which calls the callback once and
    // unregisters itself.
    private void setBroadcastForPicker(final PickerCallback callback) {
        BroadcastReceiver callbackBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A result broadcast without the extra counts as success (true).
                boolean result = intent.getBooleanExtra(
                        "com.lorvivel.android.SDK_PICKER_RESULT", true);
                callback.onResult(result);
                context.unregisterReceiver(this);
            }
        };

        IntentFilter filter = new IntentFilter("com.lorvivel.android.ACTION_PICKERS");
        mContext.registerReceiver(callbackBroadcastReceiver, filter);

    }

    // Counts the digits after the decimal point in Double.toString output; six or more passes. For
    // example, 34.781234 passes and 34.78 fails.
    private boolean isValidCoordinate(double coordinate) {
        String[] split = Double.toString(coordinate).split("\\.");
        if (split[1].length() >= 6) {
            return true;
        }
        return false;
    }

    // Returns null without the fine location grant. Otherwise it picks, among the enabled
    // providers' last fixes, the one with the smallest accuracy radius; if no provider has a fix,
    // it still returns null.
    private Location getLastKnownLocation() {


        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.getClass().getSimpleName();
            return null;
        }

        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location location = locationManager
                    .getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            // A smaller getAccuracy() value means a tighter fix. For example, a 10 m network fix
            // replaces a 50 m one.
            if (bestLocation == null
                    || location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location;
            }
        }
        return bestLocation;
    }

    // The foreground service is toggled only with an active session. The preference and the
    // device-state sync are updated in every case.
    public void startLorvivelForeground(boolean start) {
        if (BroadcastHelper.hasActiveSession(mContext)) {
            DeviceNetworkUtils.toggleForegroundService(start, mContext);
        }
        LorvivelPreferences.getInstance(getContext()).setLorvivelAsForeground(start);

        // The setting is reported as a device-state row tagged onChange and synced on a new
        // background thread.
        ContentValues device = DeviceStateTableHandler.buildValues("foregroundFeature", String.valueOf(start), Consts.Source.onChange.name());
        ForegroundFeatureSyncTask task = new ForegroundFeatureSyncTask(mContext.getApplicationContext(), device);
        new Thread(task).start();
    }

    // Reports whether this app's manifest requests ACCESS_FINE_LOCATION. It says nothing about a
    // runtime grant, and it returns false if the package info can't be read.
    private boolean checkLocationPermission() {
        String[] requestedPermissions = null;
        Context context = getContext();
        try {
            requestedPermissions = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        for (String permission : requestedPermissions) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission))
                return true;
        }
        return false;
    }

    /**
     * Should be called ONLY after user authentication
     * */
    public boolean setExternalId(String externalId){
        // Uses the stored-token login check, not the session check used by most other methods.
        if(!isLoggedIn()) return false;

        // Same character and length rule as during authentication, except that an empty or null id
        // is rejected here.
        if(TextUtils.isEmpty(externalId) || !externalId.matches("^[a-zA-Z0-9_-]+$")
                || externalId.length() > 32){
            SDKUtils.errorCodeToString(27);
            return false;
        }

        // The change is not sent from here. It is queued as command 63 to CommandService, and true
        // means only that it was queued.
        Intent intent = new Intent(mContext, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 63);
        intent.putExtra("EXTRA_EXTERNAL_ID", externalId);
        CommandService.enqueueWork(mContext.getApplicationContext(), intent);
        return true;
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    // Requires both the Bluetooth and the location system features.
    private static boolean validateDevice(final Context context) {

        final PackageManager packageManager = context.getPackageManager();
        boolean hasBluetooth = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        boolean hasGps = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION);
        return hasBluetooth & hasGps;
    }

    // These four overrides pass straight through to the base class.
    @Override
    public void setAppUid(String appUid) {
        super.setAppUid(appUid);
    }

    @Override
    public String getAppUid() {
        return super.getAppUid();
    }

    @Override
    public void setAppSecret(String appSecret) {
        super.setAppSecret(appSecret);
    }

    @Override
    public String getAppSecret() {
        return super.getAppSecret();
    }

    /**
     * @deprecated
     * */
    @Deprecated
    public boolean getMissingDataForEvent(String mEventName, PickerCallback pickerCallback) {
        // Deprecated: always returns false and does nothing.
        return false;
    }

    /**
     * @deprecated
     * */
    @Deprecated
    public boolean isMissingDataForEvent(String mEventName) {
        return false;

    }

}
