/*
 * Implements every command hook as a no-op: no parameters are serialized, no network is needed, it
 * counts as local, nothing runs online or on clearing, and allowsRetry is false.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmptyCommand extends ServiceCommand {
    public EmptyCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public EmptyCommand(Context context, JSONObject json) {
        super(context, json);
    }

    @Override
    protected final void putParams(JSONObject jsonObject) throws JSONException {
    }

    @Override
    public final boolean requiresNetwork() {
        return false;
    }

    @Override
    public final boolean isLocal() {
        return true;
    }

    /**
     * Leaves all state untouched, so running it any number of times has no effect.
     */
    @Override
    public final void executeOnline() {
    }

    @Override
    public final void clearPending() {
    }

    @Override
    public final boolean allowsRetry() {
        return false;
    }
}
