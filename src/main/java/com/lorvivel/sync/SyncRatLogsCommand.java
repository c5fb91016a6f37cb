/*
 * Two ways of building the command set the sync source differently. The Intent path reads it from
 * the Intent, while a command rebuilt from JSON is marked RetryAfterNetworkConnection and starts
 * at chunkNumber 1.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules a RAT_LOGS sync through SyncManager.
 */
public final class SyncRatLogsCommand extends ThrottledSyncCommand {
    public SyncRatLogsCommand(Context context, Intent intent) {
        super(context, intent);
        this.syncSource = DeviceNetworkUtils.getSyncSource(intent);
    }

    public SyncRatLogsCommand(Context context, JSONObject params) {
        super(context, params);
        this.syncSource = SyncSource.RetryAfterNetworkConnection;
        // Only the JSON path sets chunkNumber; the Intent path leaves the inherited value.
        this.chunkNumber = 1;
    }

    @Override
    public final void executeOnline() {
        SyncManager.getInstance().sync(this.getContext().getApplicationContext(), this.forceSync, this.syncSource, SyncType.RAT_LOGS);
    }

    @Override
    protected final void putParams(JSONObject params) throws JSONException {
        // Only forceSync is written. The JSON constructor shown does not read it back itself.
        params.put("forceSync", this.forceSync);
    }

    @Override
    public final boolean requiresNetwork() {
        return true;
    }

    @Override
    public final boolean isLocal() {
        return false;
    }

    @Override
    public final boolean allowsRetry() {
        return true;
    }

    @Override
    public final void clearPending() {
    }
}
