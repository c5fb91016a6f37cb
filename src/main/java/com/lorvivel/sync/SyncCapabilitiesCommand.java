package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.lorvivel.resources.device.Capability;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the capabilities the server knows (v1/capabilities) and replaces the capabilities table
 * with them. A failed request is stored as pending.
 */
public final class SyncCapabilitiesCommand extends ServiceCommand {

    public SyncCapabilitiesCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public SyncCapabilitiesCommand(Context context, JSONObject params) {
        super(context, params);
    }

    @Override
    public final void executeOnline() {
        RequestParams params = new RequestParams(context, ServerConfig.getApiUrl(context), Request.Method.GET, null);
        JSONObject response = new CapabilitiesRequest(params).executeSync();
        if (response == null) {
            addFailedRequest(params.url, params.method);
            return;
        }
        CapabilitiesTable.getInstance().clearTable(context);
        for (Capability capability : CapabilityListResponse.parse(response).capabilities) {
            JSONObject json = capability.toJson();
            ContentValues values = new ContentValues();
            values.put("lorvivel_id", json.optString("lorvivelId", null));
            values.put("name", json.optString("name", null));
            values.put("column_display_name", json.optString("displayName", null));
            values.put("column_description", json.optString("description", null));
            values.put("image_ur", json.optString("imageUrl", null));
            DatabaseHelper.getInstance(context).insert("capabilities", values);
        }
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
        return false;
    }
}
