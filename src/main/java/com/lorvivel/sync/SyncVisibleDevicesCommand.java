/*
 * Passes a WIFI sync to SyncManager with the command's forceSync flag and sync source. It extends
 * ServiceCommand directly rather than ThrottledSyncCommand, and it allows retry. The source is
 * read from the Intent, or fixed to RetryAfterNetworkConnection when the command is rebuilt from
 * JSON.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyncVisibleDevicesCommand extends ServiceCommand {
    private final String lastErrorKey;

    public SyncVisibleDevicesCommand(Context context, Intent intent) {
        super(context, intent);
        this.lastErrorKey = "SyncVisibleDevicesInNetworkCommandLastError";
        this.syncSource = DeviceNetworkUtils.getSyncSource(intent);
    }

    public SyncVisibleDevicesCommand(Context context, JSONObject params) {
        super(context, params);
        this.lastErrorKey = "SyncVisibleDevicesInNetworkCommandLastError";
        // putParams stores nothing, so this fixed source and the superclass defaults are all a
        // rebuilt command has.
        this.syncSource = SyncSource.RetryAfterNetworkConnection;
    }

    @Override
    public final void executeOnline() {
        SyncManager.getInstance().sync(this.getContext().getApplicationContext(), this.forceSync, this.syncSource, SyncType.WIFI);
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
        return true;
    }
}
