package com.lorvivel.sync;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local command that needs no network. Its only work is in clearPending; executeOnline does
 * nothing.
 */
public final class CancelPendingIntentCommand extends ServiceCommand {

    public CancelPendingIntentCommand(Context context, JSONObject json) {
        super(context, json);
    }

    public CancelPendingIntentCommand(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public void clearPending() {
        // Passes a null PendingIntent to startScan.
        WifiScanner.getInstance(getContext().getApplicationContext()).startScan((PendingIntent) null);
    }

    @Override
    protected void putParams(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public void executeOnline() {

    }

    @Override
    public boolean allowsRetry() {
        return false;
    }
}
