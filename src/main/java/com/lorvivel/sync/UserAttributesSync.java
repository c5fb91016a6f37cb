package com.lorvivel.sync;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Logger.Category;
import com.lorvivel.android.utils.Logger.Level;
import com.lorvivel.android.utils.Logger.Type;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Sends all stored user attributes in one request, not chunks. The outcome is reported from the
 * Volley callbacks.
 */
public final class UserAttributesSync extends SyncTask {
    protected UserAttributesSync(Context context, SyncSource source, SyncListener statusListener) {
        this(context, false, source, statusListener);
    }

    protected UserAttributesSync(Context context, boolean force, SyncSource source, SyncListener statusListener) {
        super(context, force, source, statusListener);
    }

    @Override
    public final SyncType getSyncType() {
        return SyncType.USER_ATTRS;
    }

    /**
     * Needs the base checks to pass and isBrazeEnabled to be set.
     */
    @Override
    public final boolean shouldRun() {
        if (!super.shouldRun()) {
            return false;
        }
        return LorvivelPreferences.getInstance(this.context).isBrazeEnabled();
    }

    @Override
    protected final void sync() {
        final Context context = this.context;
        JsonSerializable data = LorvivelPreferences.getInstance(context).getUserAttributes();
        // Nothing stored, so completion is reported without a request.
        if (data.toJson().length() == 0) {
            Logger.log(context, Level.DEBUG, Category.EXTERNALS, Type.CALLBACK, "EngagementUserAttributeHelper", "sync", "SUCCESS : No Data to sync");
            this.statusListener.onSyncResult(SyncType.USER_ATTRS, this.isForce());
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Request body is {"attributes": [ <stored attributes> ]}, a one-element array.
        jsonArray.put(data.toJson());
        try {
            jsonObject.put("attributes", jsonArray);
            String baseUrl = ServerConfig.getApiUrl(context) + "api/v1/meps/braze/users/attributes";
            JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(baseUrl, Request.Method.POST);
            builder.setSuccessListener(new Response.Listener<JSONObject>() {
                @Override
                public final void onResponse(JSONObject response) {
                    Logger.log(context, Level.DEBUG, Category.EXTERNALS, Type.CALLBACK, "EngagementUserAttributeHelper", "sync", "SUCCESS");
                    // Stored attributes are cleared only after the server accepts them, so a
                    // failed request leaves them for the next run. Only those sent and unchanged
                    // since are cleared; one saved while the request was in flight waits too.
                    JsonAttribute stored = LorvivelPreferences.getInstance(context).getUserAttributes();
                    Iterator<String> sentKeys = data.toJson().keys();
                    while (sentKeys.hasNext()) {
                        String key = sentKeys.next();
                        if (data.toJson().opt(key).toString().equals(String.valueOf(stored.toJson().opt(key)))) {
                            stored.toJson().remove(key);
                        }
                    }
                    LorvivelPreferences.getInstance(context).setUserAttributes(stored);
                    UserAttributesSync.this.statusListener.onSyncResult(SyncType.USER_ATTRS, UserAttributesSync.this.isForce());
                }
            });
            builder.setErrorListener(new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    String message = error.getMessage();
                    // Stays -1 when the error carries no network response.
                    int errorResponseCode = -1;
                    if (error.networkResponse != null) {
                        errorResponseCode = error.networkResponse.statusCode;
                    }
                    UserAttributesSync.this.statusListener.onSyncResultWithDetails(SyncType.USER_ATTRS, false, message, errorResponseCode, UserAttributesSync.this.isForce());
                }
            });
            builder.setParams(jsonObject);
            builder.setShouldCache(false);
            NetworkRequestWrapper.enqueueRequest(context, builder.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final long getIntervalMillis() {
        return 300000L;
    }
}
