package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the host app's id for the user (EXTRA_EXTERNAL_ID) to api/users/external_id. A failed
 * request is stored as pending and keeps the id.
 */
public final class SetExternalIdCommand extends ServiceCommand {
    private final String externalId;

    public SetExternalIdCommand(Context context, Intent intent) {
        super(context, intent);
        externalId = intent.getStringExtra("EXTRA_EXTERNAL_ID");
    }

    public SetExternalIdCommand(Context context, JSONObject params) {
        super(context, params);
        externalId = params.optString("externalId", null);
    }

    @Override
    public final void executeOnline() {
        String url = ServerConfig.getApiUrl(context) + "api/users/external_id";
        JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, Request.Method.POST);
        try {
            builder.setParams(new JSONObject().put("external_id", externalId)).setSyncSource(syncSource)
                    .setCacheKey(settings.getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        JSONObject response = NetworkRequestWrapper.executeBlocking(context, builder.build());
        if (response == null || !isSuccessResponse(response)) {
            addFailedRequest(url, Request.Method.POST);
        }
    }

    @Override
    protected final void putParams(JSONObject params) throws JSONException {
        params.put("externalId", externalId);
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
