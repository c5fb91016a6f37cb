/*
 * Fetches event definitions with a GET and replaces the local table with the entries whose "state"
 * is 2, then sends an update broadcast and a done broadcast. On a null response it records the
 * failed request, leaves the table as it was and sends only the done broadcast. Both paths put the
 * package name into the done broadcast.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.EventDefinition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncEventDefinitionsCommand extends ServiceCommand {
    public SyncEventDefinitionsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public SyncEventDefinitionsCommand(Context context, JSONObject params) {
        super(context, params);
    }

    @Override
    public final void executeOnline() {
        // The path is appended directly, so the base from ServerConfig must end with a slash for
        // the URL to be well formed.
        String url = ServerConfig.getApiUrl(this.getContext()) + "api/event_definitions/";
        JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, Request.Method.GET);
        builder.setSyncSource(this.syncSource);
        JSONObject response = NetworkRequestWrapper.executeBlocking(this.context.getApplicationContext(), builder.build());
        // Any null result takes the failure branch below.
        if (response != null) {
            Logger.log(this.context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncEventDefinitionsCommand", "executeOnline()", "SUCCESS");
            EventDefinitionTableHandler handler = EventDefinitionTableHandler.getInstance();
            // Existing definitions are cleared before the new ones are saved.
            handler.clearTable(this.context);
            JSONArray history = response.optJSONArray("items");
            // A missing or empty "items" array saves nothing. The update and done broadcasts are
            // still sent.
            if ((history != null) && (history.length() != 0)) {
                for(int i = 0; i < history.length(); ++i) {
                    try {
                        JSONObject sample = history.getJSONObject(i);
                        // optInt gives 0 when "state" is absent or not numeric, so such items are
                        // skipped along with every state other than 2.
                        if (sample.optInt("state") == 2) {
                            EventDefinition definition = EventDefinition.fromJson(sample);
                            EventDefinitionTableHandler.saveEventDefinition(definition, this.context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.logException(this.context, Logger.Level.ERROR, Logger.Category.COMMAND, "SyncEventDefinitionsCommand", "executeOnline()", e);
                    }
                }
            }
            // Cleared once, after every item has been handled, also when the response had none.
            handler.definitionCache.clear();

            // The update broadcast goes out only on success, while the done broadcast is sent in
            // both branches, so a receiver of the done broadcast hears of either outcome.
            this.context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_EVENT_DEFINITION_UPDATE"));
            Intent intent = new Intent("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");
            intent.putExtra("com.lorvivel.android.EXTRA_PACKAGE", this.context.getPackageName());
            this.context.sendBroadcast(intent);
        } else {
            // Records the URL and method through the superclass. The table is not cleared on this
            // path, so the earlier definitions remain.
            this.addFailedRequest(url, Request.Method.GET);
            Intent intent = new Intent("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");
            intent.putExtra("com.lorvivel.android.EXTRA_PACKAGE", this.context.getPackageName());

            try {
                if (this.context != null) {
                    this.context.sendBroadcast(intent);
                    Logger.log(this.context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncEventDefinitionsCommand", "executeOnline()", "FAILED");
                }
            } catch (Exception e) {
                // do nothing
            }
        }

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
    public final void clearPending() {
    }

    @Override
    protected final void putParams(JSONObject params) throws JSONException {
    }

    @Override
    public final boolean allowsRetry() {
        return false;
    }
}
