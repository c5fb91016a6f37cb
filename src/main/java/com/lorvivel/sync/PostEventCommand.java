/*
 * Posts a named event with its timestamps, metadata and type/version pair to the events endpoint.
 * Fields come from Intent extras or from the JSON written by putParams. The stored JSON uses
 * different keys than the request body. A successful post takes the first stored pending command,
 * deletes its row and runs it. A failed post stores this command again through addFailedRequest.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class PostEventCommand extends ServiceCommand {

    private long timestamp;
    private long detectionTimestamp;
    private String eventName;
    private JSONObject extraJson;
    private boolean simulation;
    private String ratatouilleType;
    private String ratatouilleVersion;

    public PostEventCommand(Context context, Intent intent) {
        super(context, intent);
        eventName = intent.getStringExtra("com.lorvivel.android.EXTRA_NAME");
        // Missing timestamps read as -1 here. The JSON constructor uses optLong, which gives 0 for
        // a missing key.
        detectionTimestamp = intent.getLongExtra("EVENT_DETECTION_SYSTEM_TIMESTAMP", -1);
        timestamp = intent.getLongExtra("com.neuea.android.EVENT_TIMESTAMP", -1);
        simulation = intent.getBooleanExtra("EXTRA_SIMULATION_EVENT", false);
        ratatouilleType = intent.getStringExtra("EXTRA_RATATOUILLE_TYPE");
        ratatouilleVersion = intent.getStringExtra("EXTRA_RATATOUILLE_VERSION");

        String extra = intent.getStringExtra("com.lorvivel.android.EXTRA_JSON_OBJECT");

        // Invalid JSON text is logged, and extraJson stays null, the same as a missing extra.
        if (extra != null) {
            try {
                extraJson = new JSONObject(extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public PostEventCommand(Context context, JSONObject json) {
        super(context, json);

        timestamp = json.optLong("timestamp");
        detectionTimestamp = json.optLong("eventDetectionTimestamp");
        eventName = json.optString("name");
        extraJson = json.optJSONObject("extraJson");
        simulation = json.optBoolean("eventSimulation", false);

        JSONObject ratatouilleJson = json.optJSONObject("ratatouille");

        // Without a ratatouille object, type and version stay null. putParams then writes an empty
        // ratatouille object, because put with a null value stores no key.
        if (ratatouilleJson != null) {
            ratatouilleType = ratatouilleJson.optString("type");
            ratatouilleVersion = ratatouilleJson.optString("version");
        }
    }

    @Override
    public void clearPending() {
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
    protected void putParams(JSONObject jsonObject) throws JSONException {
        // These keys are what the JSON constructor reads back. The request body in executeOnline
        // renames some of them, for example extraJson becomes metadata and eventSimulation becomes
        // test.
        jsonObject.put("timestamp", timestamp);
        jsonObject.put("eventDetectionTimestamp", detectionTimestamp);
        jsonObject.put("name", eventName);
        jsonObject.put("extraJson", extraJson);
        jsonObject.put("eventSimulation", simulation);
        JSONObject ratatouilleJson = new JSONObject();
        ratatouilleJson.put("type", ratatouilleType);
        ratatouilleJson.put("version", ratatouilleVersion);
        jsonObject.put("ratatouille", ratatouilleJson);
    }

    @Override
    public final boolean allowsRetry() {
        return false;
    }

    @Override
    public final void executeOnline() {
        // Without an active session the event is dropped and not stored as pending.
        if (!BroadcastHelper.hasActiveSession(context)) {
            return;
        }
        final String url = ServerConfig.getApiUrl(getContext()) + "api/events";

        JSONObject parameters = new JSONObject();

        try {
            // A null extraJson removes the metadata key rather than sending a JSON null.
            parameters.put("metadata", extraJson);
            parameters.put("timestamp", timestamp);
            parameters.put("detectionTimestamp", detectionTimestamp);
            parameters.put("name", eventName);
            parameters.put("test", simulation);
            JSONObject ratatouilleJson = new JSONObject();
            ratatouilleJson.put("type", ratatouilleType);
            ratatouilleJson.put("version", ratatouilleVersion);
            parameters.put("ratatouille", ratatouilleJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, Request.Method.POST);
        builder.setParams(parameters).setSyncSource(syncSource);

        builder.setSuccessListener(new Response.Listener() {
            @Override
            public void onResponse(final Object response) {
                // Each successful post replays at most one pending command. It is the first one in
                // the order returned by getPendingCommands.
                PendingCommandTableHandler.getInstance();
                ArrayList<ServiceCommand> pendingCommands = PendingCommandTableHandler.getPendingCommands(context);
                if (!pendingCommands.isEmpty()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("Retry sending next pending command : ");
                    sb.append(pendingCommands.get(0).command);
                    sb.append(" : ");
                    sb.append(pendingCommands.get(0).creationTime);

                    logger.log(Logger.Level.INFO, Logger.Category.COMMAND,  Logger.Type.PENDING_COMMAND, "PostEventCommand", "sendNextPendingCommand()", sb.toString());

                    // Remove the next command from the stored pending commands before running it
                    PendingCommandTableHandler.getInstance();
                    ServiceCommand nextCommand = pendingCommands.get(0);
                    try {
                        // The row is found by matching the command's creationTime as a substring
                        // of the stored JSON. It is deleted before the run, so a command that
                        // fails again and stores itself is not removed by this step.
                        String[] selectionArgs = {"%" + String.valueOf(nextCommand.creationTime) + "%"};
                        DatabaseHelper.getInstance(context).delete("table_network_pending_commands",
                                "column_json_bundle LIKE ?", selectionArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pendingCommands.get(0).executeOnline();
                }
            }
        });

        builder.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logger.log(Logger.Level.ERROR, Logger.Category.COMMAND,  Logger.Type.CALLBACK, "PostEventCommand", "executeOnline()", "Failed");
                // Increments retryCount and stores this command in the pending table. A later
                // successful post, or PerformPendingCommandsCommand, can then replay it.
                addFailedRequest(url, Request.Method.POST);
            }
        });

        NetworkRequestWrapper.enqueueRequest(context.getApplicationContext(), builder.build());
    }

}
