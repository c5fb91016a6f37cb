/*
 * Fetches the label definitions from the server and replaces the local label table with them. A
 * success response is parsed into PlaceInfo items; the table is cleared, one row is inserted per
 * item and then the three in-memory lists of the table object are emptied. A labels-definition
 * broadcast follows any response, successful or not. A missing response is instead recorded with
 * addFailedRequest.
 */
package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetLabelsCommand extends ServiceCommand {
    public GetLabelsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public GetLabelsCommand(Context context, JSONObject json) {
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
        String builder = new StringBuilder().append(ServerConfig.getApiUrl(this.context)).append("api/labels").toString();
        JsonRequest.RequestSpecBuilder request = new JsonRequest.RequestSpecBuilder(builder, Request.Method.GET);
        request.setSyncSource(this.syncSource);
        JSONObject executeBlocking = NetworkRequestWrapper.executeBlocking(this.context, request.build());
        if (executeBlocking == null) {
            Logger.log(this.context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "GetLabelsCommand", "executeOnline()", "FAILED");
            // Only the null-response case records the URL with addFailedRequest; an error response
            // does not.
            addFailedRequest(builder, 0);
        } else {
            Logger.log(this.context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "GetLabelsCommand", "executeOnline()", "response: " + executeBlocking);
            try {
                if (isSuccessResponse(executeBlocking)) {
                    ItemsParser itemsParser = new ItemsParser();
                    // The parser gets the response as text together with its status_code, or 0
                    // when that field is absent.
                    itemsParser.parse(executeBlocking.toString(), executeBlocking.optInt("status_code", 0));
                    ArrayList<PlaceInfo> items = itemsParser.items;
                    LabelDefinitionsTable labelsTable = ((LabelDefinitionsTable.Holder) null).getInstance();
                    // The table is cleared before the items are checked, so an empty or missing
                    // item list leaves it empty while the in-memory lists keep their entries.
                    labelsTable.clearTable(getContext());
                    if (items != null && !items.isEmpty()) {
                        for (PlaceInfo label : items) {
                            Context context = getContext();
                            ContentValues values = new ContentValues();
                            values.put("column_value", label.value);
                            values.put("column_display_name", label.displayName);
                            values.put("lorvivel_id", label.lorvivelId);
                            values.put("column_priority", label.priority);
                            values.put("node_type", label.type);
                            values.put("image_ur", label.imageUrl);
                            values.put("column_thoumb_url", label.imageThumbUrl);
                            // Each PlaceInfo becomes one row, and no duplicate check is made here
                            // because the table was just cleared.
                            DatabaseHelper.getInstance(context).insert("lables_definitions", values);
                        }
                        labelsTable.definitions.clear();
                        labelsTable.pendingDefinitions.clear();
                        labelsTable.activeDefinitions.clear();
                    }
                }
            } catch (Exception e) {
                Logger.getInstance(this.context).logException(Logger.Level.ERROR, Logger.Category.COMMAND, "GetLabelsCommand", "executeOnline()", e);
            }
            this.context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_LABELS_DEFINITION_UPDATE"));
        }
    }

    @Override
    public final boolean allowsRetry() {
        return false;
    }

    @Override
    public final void clearPending() {
    }
}
