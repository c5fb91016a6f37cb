/*
 * Base for lower-priority syncs that post stored logs and run only on a long schedule. shouldRun
 * decides from the active session, the running flag, the background-log preference and the time
 * since this sync type was last recorded. sendRequest logs the attempt and passes a POST request
 * to NetworkRequestWrapper, with this task registered as the request's listener. Subclasses supply
 * getSyncType and sync, and may change the two intervals.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONObject;

public abstract class ChunkedSyncTask extends SyncTask {

    protected ChunkedSyncTask(Context context, boolean force, SyncSource source, SyncListener listener) {
        super(context, force, source, listener);
        logTag = "SecondarySync";
        // A scheduled run is sent with the source SyncSecondaryCollections; every other source is
        // kept as given.
        if (source == SyncSource.ScheduledSync) {
            this.source = SyncSource.SyncSecondaryCollections;
        }
    }

    @Override
    protected long getIntervalMillis() {
        return 28800000; // 8h
    }

    // Shorter interval, used only while plugged in and connected to a router
    protected long getFallbackIntervalMillis () {
        return 10800000; // 3h
    }

    protected boolean isBackgroundLogForced() {
        // Reads the send_logs flag that GeneralCommandsSync stores; while it is off, shouldRun
        // returns false however much time has passed.
        return LorvivelPreferences.getInstance(context).shouldSendBackgroundLogForce();
    }

    @Override
    public final boolean shouldRun() {
        boolean hasActiveSession = BroadcastHelper.hasActiveSession(context);
        boolean shouldRun = false;

        // A missing session or a task already running means no run, and the force flag does not
        // override this; isForce is only logged below.
        if (hasActiveSession && !isRunning()) {

            boolean isBackgroundLogForced = isBackgroundLogForced();
            if (isBackgroundLogForced) {
                SyncType syncType = getSyncType();
                String syncTypeName = syncType.name();

                LorvivelPreferences settingsStore = LorvivelPreferences.getInstance(context);
                // The last sync time is stored under the sync type's enum name as the key.
                long lastTimeSynced = settingsStore.getLongValue(syncTypeName);
                long timeFromLastSynced = System.currentTimeMillis() - lastTimeSynced;

                // With the defaults of 8h and 3h: 9h since the last sync runs regardless, 5h runs
                // only when plugged in and connected to a router, and 2h does not run.
                if (timeFromLastSynced >= getIntervalMillis()) { // for example 8h
                    shouldRun = true; // sync
                }
                else if (timeFromLastSynced >= getFallbackIntervalMillis()) {
                    if (DeviceNetworkUtils.isPluggedIn(context) && DeviceNetworkUtils.isConnectedToRouter(context)) {
                        shouldRun = true; // sync
                    }
                }
            }
        }

        // Log
        String syncTypeName = getSyncType().name();
        boolean isForce = isForce();
        logger.log(Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SYNC, logTag, "shouldSync", "Type: " + syncTypeName + " isForceSync: " + isForce + " shouldRun: " + shouldRun);
        return shouldRun;
    }

    protected final void sendRequest(String url, JSONObject params, String eventName) {
        sendRequest(url, params, eventName, (Object) null);
    }

    protected final void sendRequest(String url, JSONObject params, String eventName, Object body) {

        // Update log
        StringBuilder sb = new StringBuilder();
        final String syncTypeName = getSyncType().name();
        boolean isForce = isForce();
        // chunkIndex is copied here only for the log line.
        final int i = chunkIndex;
        sb.append("Type: ").append(syncTypeName).append(" isForceSync: ").append(isForce).append(" Chunk: ").append(i);

        RequestParams apiRequest = new RequestParams(context, url, Request.Method.POST, this);
        // The optional body is attached to the request, and its toString is appended to the log
        // after " Cookie: ".
        if (body != null) {
            apiRequest.body = body;
            sb.append(" Cookie: "); sb.append(body.toString());
        }
        logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, "SecondarySync", "sync", sb.toString());

        // This task was passed to RequestParams above as the listener, so the response is handled
        // by this task's result methods.
        NetworkRequestWrapper.sendJsonRequest(apiRequest, params, eventName, source);
    }

    @Override
    public void onResultError(String error, Object object) {
        super.onResultError(error, object);
    }

}
