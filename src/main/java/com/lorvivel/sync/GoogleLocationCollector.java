package com.lorvivel.sync;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.collectors.receivers.GoogleLocationReceiver;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;
import com.lorvivel.networkproxy.sync.SyncSource;

/**
 * Requires API 18 (Jelly Bean MR2) or higher.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class GoogleLocationCollector extends GoogleApiCollector {
    private SystemMonitor monitor;

    /**
     * Receives the result of every requestLocationUpdates call in this class, including the
     * other-apps and immediate requests. All outcomes are reported through the LOCATION_ONGOING
     * monitor created in the constructor.
     */
    @Override
    public final void onResult(@NonNull Status result) {
        Status status = result;
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleLocationCollector", "onResult()", "is success: " + status.isSuccess() + " msg: " + status.getStatusMessage());
        if (status.isSuccess()) {
            monitor.succeed(this.context, SystemMonitor.Info.CONNECT);
        } else {
            monitor.fail(this.context, status.getStatusMessage(), status.getStatusCode(), SystemMonitor.Info.CONNECT);
        }
    }

    public GoogleLocationCollector(Context context) {
        super(context);
        // This field monitor is tagged LOCATION_ONGOING; the other request paths build their own
        // local monitors with different action types.
        this.monitor = new SystemMonitor();
        this.monitor.setAction(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.LOCATION_ONGOING);
    }

    @Override
    protected final void createClient() {
        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(this.context);
        // Builder methods return the same builder, so connectionCallbacks and clientBuilder
        // configure one object.
        GoogleApiClient.Builder connectionCallbacks = clientBuilder.addConnectionCallbacks(this);
        connectionCallbacks.addOnConnectionFailedListener(this);
        clientBuilder.addApi(LocationServices.API);
        this.apiClient = clientBuilder.build();
    }

    @Override
    protected final PendingIntent createPendingIntent() {
        Intent intentReceiverBacgroud = new Intent(this.context, GoogleLocationReceiver.class);
        intentReceiverBacgroud.setAction("com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.LOCATION_UPDATE");
        // Request code 1000 plus this action identify the ongoing request, and unregisterUpdates
        // rebuilds the same intent to remove it, so both must stay in step.
        return PendingIntent.getBroadcast(this.context, 1000, intentReceiverBacgroud, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final void onConnected(@Nullable Bundle bundle) {
        super.onConnected(bundle);
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleLocationCollector", "onConnected()", null);
    }

    @Override
    public final void onConnectionSuspended(int code) {
        super.onConnectionSuspended(code);
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleLocationCollector", "onConnectionSuspended()", "code: " + code);
    }

    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        super.onConnectionFailed(connectionResult);
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleLocationCollector", "onConnectionFailed()", connectionResult.getErrorMessage());
    }

    @Override
    public final boolean start() {
        boolean started = super.start();
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleLocationCollector", "start()", "Data Collector Started");
        return started;
    }

    @Override
    public final void stop() {
        super.stop();
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleLocationCollector", "stop()", "Data Collector Stopped");
    }

    @Override
    @SuppressLint({"MissingPermission"})
    protected final void registerUpdates() {
        // Ongoing request at balanced power priority (102): at most one fix every 10 minutes
        // (600000 ms), batched for up to 30 minutes (1800000 ms), so up to three fixes per
        // delivery.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest = locationRequest.setInterval(600000L);
        locationRequest = locationRequest.setFastestInterval(600000L);
        locationRequest = locationRequest.setPriority(102);
        locationRequest = locationRequest.setMaxWaitTime(1800000L);
        // Either fine or coarse permission is enough.
        if (hasLocationPermission()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, locationRequest, this.createPendingIntent()).setResultCallback(this);
        } else {
            this.monitor.failWithInfo(this.context, new SystemMonitor.Info[]{SystemMonitor.Info.NO_LOCATION_PERMISSION});
        }
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleLocationCollector", "registerUpdates()", "location permissions granted: " + hasLocationPermission());
        // This local monitor shadows the field so that failures of the other-apps request are
        // reported as LOCATION_OTHER_APPS.
        SystemMonitor monitor = new SystemMonitor();
        monitor.setAction(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.LOCATION_OTHER_APPS);
        try {
            // Unlike the ongoing request, this one is only registered on a connected client;
            // otherwise it is skipped without a report.
            if (this.context != null && this.apiClient != null && this.apiClient.isConnected()) {
                locationRequest = new LocationRequest();
                // Priority 105 is no-power: it only receives fixes that other apps cause, at most
                // every 5 minutes (300000 ms) and only after 50 m of movement.
                locationRequest = locationRequest.setPriority(105).setInterval(300000L).setFastestInterval(300000L).setSmallestDisplacement(50.0F);
                Intent intentReceiverBackgroundOtherApps = new Intent(this.context, GoogleLocationReceiver.class);
                intentReceiverBackgroundOtherApps.setAction("com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.OTHER_APPS");
                // Request code 1001 keeps this PendingIntent apart from the ongoing one (1000), so
                // the two do not replace each other.
                PendingIntent locationRequestBackgroundOtherApps = PendingIntent.getBroadcast(this.context, 1001, intentReceiverBackgroundOtherApps, PendingIntent.FLAG_UPDATE_CURRENT);
                LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, locationRequest, locationRequestBackgroundOtherApps).setResultCallback(this);
            }
        } catch (SecurityException securityException) {
            logger.logException(Logger.Level.ERROR, Logger.Category.UTILS, "GoogleApiClientWrapper", "registerOtherAppsLocationPendingIntent()", securityException);
            // The failure flag goes to the default shared preferences, not to the
            // lorvivel_preferences file, so LorvivelPreferences.resetPreferences does not clear it.
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("KEY_LOC_GOOGLE_API_CLIENT_FAILED", true).apply();
            monitor.fail(this.context, securityException.getMessage(), 0, SystemMonitor.Info.NO_LOCATION_PERMISSION);
        } catch (IllegalStateException illegalStateException) {
            logger.logException(Logger.Level.ERROR, Logger.Category.UTILS, "GoogleApiClientWrapper", "registerOtherAppsLocationPendingIntent()", illegalStateException);
            monitor.fail(this.context, illegalStateException.getMessage(), 0, SystemMonitor.Info.NONE);
        }

        // LocationUpdate falls into the default branch, giving action DEFAULT_WITH_SYNC and
        // request code 1005.
        this.registerImmediateUpdate(true, SyncSource.LocationUpdate);
    }

    @Override
    protected final void unregisterUpdates() {
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleLocationCollector", "unregisterUpdates()", null);
        // Removal needs a connected client. Here it only creates the client if needed, starts
        // connecting and sets pendingConnect, and nothing is removed in this call.
        if (this.apiClient == null || !this.apiClient.isConnected()) {
            if (this.apiClient == null) {
                this.createClient();
            }

            this.apiClient.connect();
            this.pendingConnect = true;
        } else {
            // Only the request behind createPendingIntent (code 1000) is removed here; requests on
            // codes 1001 to 1005 are not.
            LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this.createPendingIntent());
        }

    }

    private boolean hasLocationPermission() {
        int permissionStatus = ActivityCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION");
        int coarsePermissionStatus = ActivityCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION");
        // 0 is PERMISSION_GRANTED.
        return permissionStatus == 0 || coarsePermissionStatus == 0;
    }

    /**
     * Asks for a single fix delivered to GoogleLocationReceiver with an action chosen by source.
     * Returns without doing anything when the context or client is missing or the client is not
     * connected.
     */
    public final void registerImmediateUpdate(boolean isBackground, SyncSource source) {
        SystemMonitor monitor = new SystemMonitor();
        monitor.setAction(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.LOCATION_IMMEDIATE);
        try {
            if (this.context == null || this.apiClient == null || !this.apiClient.isConnected()) {
                return;
            }
            LocationRequest locationRequest = new LocationRequest();
            // Background callers want a fix fast, with a 3 s interval and 0.5 s fastest interval;
            // foreground uses 2 minutes and 1 minute.
            long interval = isBackground ? 3000L : 120000L;
            long fastestInterval = isBackground ? 500L : 60000L;
            String action;
            // Each action gets its own request code so the pending intents do not replace each other
            int requestId;
            if (isBackground) {
                switch(source) {
                    case AppGoesToTheForeground:
                        action = "com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_APP_FOREGROUND_WITH_SYNC";
                        requestId = 1004;
                        break;
                    case SilentPush:
                        action = "com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_SILENT_PUSH_WITH_SYNC";
                        requestId = 1003;
                        break;
                    default:
                        action = "com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_DEFAULT_WITH_SYNC";
                        requestId = 1005;
                        break;
                }
            } else {
                action = "com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.IMMEDIATE_LOCATION_UPDATE";
                requestId = 1002;
            }

            // setNumUpdates(1) ends the request after one fix, and it expires after 15 minutes
            // (900000 ms) if none arrives.
            locationRequest = locationRequest.setInterval(interval).setFastestInterval(fastestInterval).setNumUpdates(1).setExpirationDuration(900000L).setPriority(102);
            FusedLocationProviderApi locationApi = LocationServices.FusedLocationApi;
            GoogleApiClient client = this.apiClient;
            Intent intentReceiverBackground = new Intent(this.context, GoogleLocationReceiver.class);
            intentReceiverBackground.setAction(action);
            String intentAction = intentReceiverBackground.getAction();
            PendingIntent pendingIntent;
            if (intentAction != null) {
                Context receiverContext = this.context;
                pendingIntent = PendingIntent.getBroadcast(receiverContext, requestId, intentReceiverBackground, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = null;
            }

            locationApi.requestLocationUpdates(client, locationRequest, pendingIntent).setResultCallback(this);
        } catch (SecurityException securityException) {
            logger.logException(Logger.Level.ERROR, Logger.Category.UTILS, "GoogleApiClientWrapper", "registerImmediateLocationPendingIntent()", securityException);
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            defaultSharedPreferences.edit().putBoolean("KEY_LOC_GOOGLE_API_CLIENT_FAILED", true).apply();
            monitor.fail(this.context, securityException.getMessage(), 0, SystemMonitor.Info.NO_LOCATION_PERMISSION);
        } catch (IllegalStateException illegalStateException) {
            logger.logException(Logger.Level.ERROR, Logger.Category.UTILS, "GoogleApiClientWrapper", "registerImmediateLocationPendingIntent()", illegalStateException);
            monitor.fail(this.context, illegalStateException.getMessage(), 0, SystemMonitor.Info.NONE);
            if (this.apiClient == null || !this.apiClient.isConnected()) {
                this.apiClient.reconnect();
            }
        }

    }

}
