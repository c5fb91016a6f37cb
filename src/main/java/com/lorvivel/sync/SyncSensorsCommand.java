/*
 * Passes a SENSORS sync to SyncManager with the command's forceSync flag and sync source. The
 * source comes from the Intent when the command is built from one. A command rebuilt from JSON
 * always uses RetryAfterNetworkConnection, because putParams stores nothing.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyncSensorsCommand extends ThrottledSyncCommand {

	public SyncSensorsCommand(Context context, Intent intent) {
        super(context, intent);
        this.syncSource = DeviceNetworkUtils.getSyncSource(intent);
    }

    public SyncSensorsCommand(Context context, JSONObject params) {
        super(context, params);
        this.syncSource = SyncSource.RetryAfterNetworkConnection;
    }

    @Override
    public final void executeOnline() {
        SyncManager.getInstance().sync(this.getContext().getApplicationContext(), this.forceSync, this.syncSource, SyncType.SENSORS);
    }

    @Override
    protected final void putParams(JSONObject params) throws JSONException {
    }

    @Override
    public final void clearPending() {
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
        // No retry, unlike the RAT_LOGS and WIFI sync commands in this package.
        return false;
    }
}
