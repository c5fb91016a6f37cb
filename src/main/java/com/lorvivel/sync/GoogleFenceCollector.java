/*
 * Registers Awareness fences for each location node and removes them on stop. The constructor
 * builds an entering and an exiting fence for every node whose type is "location"; after the base
 * class connects, registerUpdates sends them in one update request whose result reaches onResult.
 * stop only runs unregisterUpdates, which removes the fences by key, or first reconnects through
 * pendingConnect, and disconnects the client once Awareness replies. Local FenceManager records
 * are dropped after a successful removal or a failed registration.
 */
package com.lorvivel.sync;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.lorvivel.android.geofence.LorvivelFence;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.collectors.receivers.GoogleFenceReceiver;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;

import java.util.ArrayList;
import java.util.List;

public final class GoogleFenceCollector extends GoogleApiCollector {
    /**
     * Separate from the base class's private monitor and tagged FENCE, so fence registration
     * outcomes are recorded apart from connection outcomes.
     */
    private SystemMonitor monitor;
    /**
     * Fixed after construction and never null: it holds an empty array when there are no nodes.
     */
    private LorvivelFence[] fences;

    public GoogleFenceCollector(Context context) {
        super(context);

        this.monitor = new SystemMonitor();
        this.monitor.setAction(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.FENCE);

        // Each location node gets an entering and an exiting fence
        LorvivelFence[] tempFences;
        // Example: three nodes, two of them with type "Location" in any letter case, give four
        // fences, entering then exiting for each matching node.
        List<Node> nodes = NodeTableHandler.getInstance(context).getNodes();

        if (nodes != null && !nodes.isEmpty()) {
            List<LorvivelFence> fences = new ArrayList<LorvivelFence>();

            for (Node node : nodes) {
                if (node.nodeType.equalsIgnoreCase("location")) {
                    LorvivelFence enteringFence = new EnteringLocationFence(node);
                    LorvivelFence exitingFence = new ExitingFence(node);

                    fences.add(enteringFence);
                    fences.add(exitingFence);
                }
            }

            tempFences = new LorvivelFence[fences.size()];
            fences.toArray(tempFences);
        } else {
            tempFences = new LorvivelFence[0];
        }

        this.fences = tempFences;
    }

    @Override
    protected final PendingIntent createPendingIntent() {
        Intent intent = new Intent(this.context, GoogleFenceReceiver.class);
        intent.setAction("com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.FENCE_EVENT");
        // Request code 1004 and this action keep the intent distinct from the activity-recognition
        // one; every fence shares this PendingIntent and is told apart by its key.
        return PendingIntent.getBroadcast(this.context, 1004, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected final void createClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.context);
        // Runs from the base constructor, before fences is assigned, so it must not touch the
        // fence array.
        builder.addApi(Awareness.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this);
        this.apiClient = builder.build();
    }

    @Override
    @TargetApi(18)
    protected final void registerUpdates() {
        FenceUpdateRequest.Builder builder = new FenceUpdateRequest.Builder();

        // Fences without a key or an Awareness fence are skipped; if all are skipped, an empty
        // request is still sent and its result still reaches onResult.
        for (LorvivelFence lorvivelFence : this.fences) {
            if (lorvivelFence != null && lorvivelFence.fenceKey != null && lorvivelFence.awarenessFence != null) {
                builder.addFence(lorvivelFence.fenceKey, lorvivelFence.awarenessFence, this.createPendingIntent());
            }
        }

        Awareness.FenceApi.updateFences(this.apiClient, builder.build()).setResultCallback(this);
    }

    @Override
    protected final void unregisterUpdates() {
        if (this.apiClient != null && this.apiClient.isConnected()) {
            FenceUpdateRequest.Builder builder = new FenceUpdateRequest.Builder();

            for (LorvivelFence lorvivelFence : this.fences) {
                // Removal needs only the key, so fences without an Awareness fence are still
                // removed.
                if (lorvivelFence != null && lorvivelFence.fenceKey != null) {
                    builder.removeFence(lorvivelFence.fenceKey);
                }
            }

            // Local fence records are dropped only after Awareness confirms removal; on failure
            // they stay. Either way the client is disconnected here, since stop does not
            // disconnect.
            Awareness.FenceApi.updateFences(this.apiClient, builder.build()).setResultCallback(new ResultCallbacks() {
                @Override
                public final void onSuccess(@NonNull Result result) {
                    // Runs only after Awareness confirms removal, so local records and the remote
                    // fences are dropped together.
                    for (LorvivelFence lorvivelFence : GoogleFenceCollector.this.fences) {
                        FenceManager.unregisterFence(GoogleFenceCollector.this.context, lorvivelFence.fenceKey);
                    }

                    if (GoogleFenceCollector.this.apiClient.isConnected()) {
                        GoogleFenceCollector.this.apiClient.disconnect();
                    }
                }

                @Override
                public final void onFailure(@NonNull Status status) {
                    GoogleFenceCollector.this.logger.log(Logger.Level.WARNING, Logger.Category.GEOFENCE, Logger.Type.CALLBACK, "GoogleFenceCollector", "unregisterUpdates", "UnRegister fences has failed: " + status.getStatusMessage());
                    if (GoogleFenceCollector.this.apiClient.isConnected()) {
                        GoogleFenceCollector.this.apiClient.disconnect();
                    }
                }
            });
        } else {
            if (this.apiClient == null) {
                this.createClient();
            }

            this.apiClient.connect();
            this.pendingConnect = true;
        }

    }

    @Override
    public final boolean start() {
        // The base start only requests a connection; registerUpdates runs from the inherited
        // onConnected.
        boolean ret = super.start();
        this.logger.log(Logger.Level.DEBUG, Logger.Category.GEOFENCE, Logger.Type.DEFAULT, "GoogleFenceCollector", "start()", "Data Collector Started");
        return ret;
    }

    @Override
    public final void stop() {
        // Does not call super.stop, which would disconnect before the removal result arrives.
        this.unregisterUpdates();
        this.logger.log(Logger.Level.DEBUG, Logger.Category.GEOFENCE, Logger.Type.DEFAULT, "GoogleFenceCollector", "stop()", "Data Collector has stopped");
    }

    @Override
    public final void onConnectionSuspended(int code) {
        // The base handler records the suspension and reconnects, and the inherited onConnected
        // then registers or finishes a pending removal.
        super.onConnectionSuspended(code);
        this.logger.log(Logger.Level.DEBUG, Logger.Category.GEOFENCE, Logger.Type.CALLBACK, "GoogleFenceCollector", "onConnectionSuspended()", "code:s " + code);
    }

    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The base handler retries only network, timeout and interrupted errors; other failures
        // are logged here and leave the client disconnected.
        super.onConnectionFailed(connectionResult);
        this.logger.log(Logger.Level.WARNING, Logger.Category.GEOFENCE, Logger.Type.CALLBACK, "GoogleFenceCollector", "onConnectionFailed()", connectionResult.getErrorMessage());
    }

    @Override
    public final void onResult(@NonNull Status status) {
        // Receives the result of registerUpdates only, since removal uses its own callback; on
        // failure, the local record of every fence is dropped before logging and recording it.
        if (!status.isSuccess()) {
            for (LorvivelFence lorvivelFence : this.fences) {
                FenceManager.unregisterFence(this.context, lorvivelFence.fenceKey);
            }

            this.logger.log(Logger.Level.WARNING, Logger.Category.GEOFENCE, Logger.Type.CALLBACK, "GoogleFenceCollector", "onResult()", status.getStatusMessage());
            this.monitor.fail(this.context, status.getStatusMessage(), status.getStatusCode(), SystemMonitor.Info.NONE);
        } else {
            // Success is recorded as COMPLETE, while a failure is recorded with its message, its
            // code and Info.NONE.
            this.monitor.succeed(this.context, SystemMonitor.Info.COMPLETE);
        }

    }
}
