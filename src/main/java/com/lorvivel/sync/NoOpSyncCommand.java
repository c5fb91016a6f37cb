/*
 * A ServiceCommand that does no work when run and stores no parameters. It reports itself as local
 * and needing no network, with retry disabled.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoOpSyncCommand extends ServiceCommand {

	public NoOpSyncCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public NoOpSyncCommand(Context context, JSONObject params) {
        super(context, params);
    }

    @Override
    public final void executeOnline() {
    }

    @Override
    protected final void putParams(JSONObject params) throws JSONException {
    }

    @Override
    public final synchronized void clearPending() {
    }

    @Override
    public final boolean requiresNetwork() {
        return false;
    }

    @Override
    public final boolean isLocal() {
        return true;
    }

    @Override
    public final boolean allowsRetry() {
        return false;
    }
}
