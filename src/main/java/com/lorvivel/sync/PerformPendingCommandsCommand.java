/*
 * Replays every stored pending command once, after the network comes back. executeOnline reads the
 * whole pending table, empties it, and then calls executeOnline on each command in list order. A
 * command that fails again can store itself through addFailedRequest.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the stored pending commands again.
 */
public final class PerformPendingCommandsCommand extends ServiceCommand {

    public PerformPendingCommandsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public void clearPending() {

    }

    @Override
    public final void executeOnline() {

        PendingCommandTableHandler.getInstance();
        ArrayList<ServiceCommand> pendingCommands = PendingCommandTableHandler.getPendingCommands(context);

        // The table is cleared after the read and before any replay. Commands that store
        // themselves again during the loop are kept for the next replay rather than wiped.
        PendingCommandTableHandler.getInstance().clearTable(getContext());

        for (ServiceCommand command : pendingCommands) {
            // Marks the replay source, so requests built from syncSource report a retry and not
            // the original trigger.
            command.syncSource = SyncSource.RetryAfterNetworkConnection;

            if (command != null) {
                // An exception from one command is logged, and the loop moves on to the rest.
                try {
                    command.executeOnline();
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.logException(context.getApplicationContext(),
                            Logger.Level.ERROR, Logger.Category.COMMAND, "PerformPendingCommands",
                            "executeOnline()", e);
                }
            }
        }
    }

    @Override
    protected void putParams(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public boolean allowsRetry() {
        return true;
    }
}
