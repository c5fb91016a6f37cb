package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command that syncs the debug logs through the {@link SyncManager}.
 */
public final class SendDebugLogsCommand extends ThrottledSyncCommand {

    public SendDebugLogsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public SendDebugLogsCommand(Context context, JSONObject json) {
        super(context, json);

        // A command restored from JSON is marked as a retry. One built from an intent keeps the
        // default ServiceCommandSync.
        syncSource = SyncSource.RetryAfterNetworkConnection;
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
    public void clearPending() {
    }

    @Override
    public final void executeOnline() {
        // Delegates the whole upload, with the force flag and source, to SyncManager as a
        // DEBUG_LOGS sync.
        SyncManager.getInstance().sync(getContext().getApplicationContext(), forceSync, syncSource, SyncType.DEBUG_LOGS);
    }

    @Override
    protected void putParams(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public final boolean allowsRetry() {
        return false;
    }
}
