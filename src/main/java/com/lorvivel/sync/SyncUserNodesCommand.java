/*
 * Runs a user-nodes sync through SyncManager when executed online, and offers startSync to queue
 * this command through CommandService. It needs the network, is not local, reports allowsRetry
 * false, and has nothing to clear or serialize.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyncUserNodesCommand extends ServiceCommand {
    public SyncUserNodesCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public SyncUserNodesCommand(Context context, JSONObject json) {
        super(context, json);
    }

    @Override
    protected final void putParams(JSONObject jsonObject) throws JSONException {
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
    public final void executeOnline() {
        SyncManager.getInstance().sync(getContext().getApplicationContext(), this.forceSync, this.syncSource, SyncType.USER_NODES);
    }

    @Override
    public final boolean allowsRetry() {
        return false;
    }

    /**
     * Queues command number 3 with EXTRA_FORCE_SYNC set to false, so the sync does not force; the
     * work is enqueued on CommandService with the application context.
     */
    public static void startSync(Context context) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 3);
        intent.putExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", false);
        CommandService.enqueueWork(context.getApplicationContext(), intent);
    }

    @Override
    public final void clearPending() {
    }
}
