/*
 * Sends a DELETE for one node to the server and, in clearPending, removes the matching local row
 * and announces the change. The id and display name come either from an Intent's extras or from a
 * JSON object. putParams writes them back under the same keys the JSON constructor reads, so a
 * queued command can be rebuilt with the same values. When executeOnline gets no response or a
 * non-success response, it shows the user a short toast naming the node.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.widget.Toast;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.standalonesdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one node on the server by its Lorvivel id. The local row is removed separately in
 * clearPending.
 */
public final class DeleteNodeCommand extends ServiceCommand {
    /**
     * The id is used twice: as the last path segment of the request URL and as the WHERE argument
     * of the local delete.
     */
    private String lorvivelId;
    private String nodeName;

    public DeleteNodeCommand(Context context, Intent intent) {
        super(context, intent);
        this.lorvivelId = intent.getStringExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID");
        this.nodeName = intent.getStringExtra("com.lorvivel.android.EXTRA_NAME");
    }

    public DeleteNodeCommand(Context context, JSONObject json) {
        super(context, json);
        // optString yields an empty string rather than null when a key is missing, so a command
        // built from JSON always has non-null fields.
        this.lorvivelId = json.optString("lorvivelId");
        this.nodeName = json.optString("nodeName");
    }

    @Override
    protected final void putParams(JSONObject jsonObject) throws JSONException {
        jsonObject.put("lorvivelId", this.lorvivelId);
        jsonObject.put("nodeName", this.nodeName);
    }

    @Override
    public final void executeOnline() {
        // With an API base ending in a slash and the id "abc", the URL ends in "api/nodes/abc".
        String builder = new StringBuilder().append(ServerConfig.getApiUrl(getContext())).append("api/nodes/").append(this.lorvivelId).toString();
        JsonRequest.RequestSpecBuilder request = new JsonRequest.RequestSpecBuilder(builder, Request.Method.DELETE);
        request.setSyncSource(this.syncSource);
        JSONObject executeBlocking = NetworkRequestWrapper.executeBlocking(this.context.getApplicationContext(), request.build());
        // A null result and a non-success response both fall through to the toast; only the
        // non-success case is logged first.
        if (executeBlocking != null) {
            if (isSuccessResponse(executeBlocking)) {
                Logger.log(this.context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "DeleteNodeCommand", "executeOnline()", "SUCCESS");
                this.context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_LABELS_DEFINITION_UPDATE"));
                return;
            }
            Logger.log(this.context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "DeleteNodeCommand", "executeOnline()", "FAILED");
        }
        // The node name fills the format argument of the error string; for a command built from
        // JSON without a name, it is an empty string.
        Toast.makeText(this.context, this.context.getString(R.string.lorvivel_sdk_error_occurred_while_trying_to_remove_node, new Object[]{this.nodeName}), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final boolean requiresNetwork() {
        return true;
    }

    @Override
    public final boolean isLocal() {
        return true;
    }

    @Override
    public final boolean allowsRetry() {
        return false;
    }

    /**
     * Removes the node locally and announces it whatever the server outcome. A SQLException is
     * printed and the broadcasts are still sent. ACTION_NODE_DELETED carries the node's Lorvivel id.
     */
    @Override
    public final void clearPending() {
        NodeTableHandler.getInstance(this.context);
        Context context = this.context;
        String[] whereArgs = {this.lorvivelId};
        try {
            DatabaseHelper.getInstance(context).delete("nodes", "lorvivel_id = ?", whereArgs);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_NODES_UPDATE"));
        Intent intent = new Intent("com.lorvivel.android.ACTION_NODE_DELETED");
        intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", this.lorvivelId);
        this.context.sendBroadcast(intent);
    }
}
