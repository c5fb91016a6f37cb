package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the apps the user has authorized (api/users/applications, {"items": [...]}) and keeps
 * them in the authorized_apps table, which then holds exactly those apps. A failed request is
 * stored as pending.
 */
public final class SyncAuthorizedAppsCommand extends ServiceCommand {

    public SyncAuthorizedAppsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public SyncAuthorizedAppsCommand(Context context, JSONObject params) {
        super(context, params);
    }

    @Override
    public final void executeOnline() {
        String url = ServerConfig.getApiUrl(context) + "api/users/applications";
        JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, Request.Method.GET);
        builder.setSyncSource(syncSource).setCacheKey(settings.getAccessToken());
        JSONObject response = NetworkRequestWrapper.executeBlocking(context, builder.build());
        JSONArray apps = response == null ? null : response.optJSONArray("items");
        if (apps == null) {
            addFailedRequest(url, Request.Method.GET);
            return;
        }
        AuthorizedAppsTable.getInstance().clearTable(context);
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app != null) {
                AuthorizedAppsTable.save(context, new AuthorizedAppData(app));
            }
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
