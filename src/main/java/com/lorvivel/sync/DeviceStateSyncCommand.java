/*
 * Hands a DEVICE_STATE sync to SyncManager, passing the application context, the command's
 * forceSync flag and its sync source. The command declares that it needs the network, is not local
 * and is not retried.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules a device-state sync through SyncManager. Nothing is persisted, so a command rebuilt
 * from JSON keeps the sync source the superclass gives it.
 */
public final class DeviceStateSyncCommand extends ThrottledSyncCommand {

	public DeviceStateSyncCommand(Context context, JSONObject params) {
        super(context, params);
    }

    public DeviceStateSyncCommand(Context context, Intent intent) {
        super(context, intent);
        // Only the Intent path reads the source from the request. SyncSensorsCommand, by contrast,
        // also fixes a source for its JSON path.
        this.syncSource = DeviceNetworkUtils.getSyncSource(intent);
    }

    @Override
    public final void executeOnline() {
        SyncManager.getInstance().sync(this.getContext().getApplicationContext(), this.forceSync, this.syncSource, SyncType.DEVICE_STATE);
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
        return false;
    }
}
