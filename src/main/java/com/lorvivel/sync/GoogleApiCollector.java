/*
 * Shared base for collectors backed by a GoogleApiClient. start only connects; onConnected then
 * registers updates through the subclass, or finishes a removal when pendingConnect was set by a
 * subclass's unregisterUpdates on a disconnected client. stop removes updates before
 * disconnecting, because removal needs a connected client. Suspensions and network, timeout or
 * interrupted failures reconnect, and each connection outcome is recorded on a monitor tagged
 * GOOGLE_API_CLIENT.
 */
package com.lorvivel.sync;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;

public abstract class GoogleApiCollector extends DataCollector implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {
    protected Context context;
    private SystemMonitor monitor;
    protected Logger logger;

    /**
     * Set by a subclass when it connects only to remove updates; onConnected clears it and removes
     * instead of registering.
     */
    protected boolean pendingConnect;
    protected GoogleApiClient apiClient;

    public GoogleApiCollector(Context context) {
        super();

        // The application context is kept so the collector does not hold on to a shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
        this.logger = Logger.getInstance(this.context);

        monitor = new SystemMonitor();
        monitor.setAction(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.GOOGLE_API_CLIENT);

        // Called last, after context, logger and monitor are set, but before any subclass
        // constructor body or field initializer runs.
        createClient();
    }

    protected abstract void createClient();

    protected abstract PendingIntent createPendingIntent();

    protected abstract void registerUpdates();

    protected abstract void unregisterUpdates();

    /**
     * Used to start the monitoring process by connecting the client.
     *
     * @return always true
     */
    @Override
    public boolean start() {
        // Registration happens later in onConnected, so true means only that a connect was
        // requested.
        apiClient.connect();
        return true;
    }

    /**
     * Used to stop the monitoring process.
     */
    @Override
    public void stop() {
        // Removal comes first: if the client is not connected, unregisterUpdates starts a connect
        // and isConnected stays false, so the client is not disconnected here.
        unregisterUpdates();

        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        monitor.succeed(context, SystemMonitor.Info.CONNECT);

        // A connection requested for unregistering finishes the unregistration
        if (pendingConnect) {
            pendingConnect = false;
            unregisterUpdates();
        } else {
            registerUpdates();
        }

    }

    @Override
    public void onConnectionSuspended(int code) {
        monitor.fail(context, "Client is temporarily in a disconnected state", code, SystemMonitor.Info.CONNECT);
        // Suspension and transient failures retry the connection, and onConnected then resumes
        // registration or pending removal.
        apiClient.reconnect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Every failure is recorded, but only the three transient codes below retry; any other
        // code leaves the client disconnected.
        monitor.fail(context, connectionResult.getErrorMessage(), connectionResult.getErrorCode(), SystemMonitor.Info.CONNECT);
        int code = connectionResult.getErrorCode();
        if (code == ConnectionResult.NETWORK_ERROR || code == ConnectionResult.TIMEOUT || code == ConnectionResult.INTERRUPTED) {
            apiClient.reconnect();
        }
    }
}
