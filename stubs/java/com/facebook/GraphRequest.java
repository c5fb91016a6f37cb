/*
 * Stand-in for com.facebook.GraphRequest (the Facebook SDK, a sign-in service that is not rebuilt
 * here). Only the "me" request: it answers, on the main looper, the fields asked for ("fields",
 * comma-separated) of the Facebook user the run names, each from the system property
 * facebook.FIELD (facebook.id, facebook.email, facebook.first_name, facebook.last_name); a field
 * the run does not give is left out. A token that is missing, expired or not that user's is
 * refused with an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken == null || accessToken.getExpires().before(new Date())
                    || !accessToken.getUserId().equals(System.getProperty("facebook.id"))) {
                callback.onCompleted(null, new GraphResponse(new FacebookRequestError("the access token is not valid")));
                return;
            }
            JSONObject me = new JSONObject();
            try {
                for (String field : parameters.getString("fields", "id").split(",")) {
                    String value = System.getProperty("facebook." + field.trim());
                    if (value != null) me.put(field.trim(), value);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onCompleted(me, new GraphResponse(null));
        });
    }
}
