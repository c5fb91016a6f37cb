/*
 * Stand-in for com.facebook.AccessToken (the Facebook SDK, a sign-in service that is not rebuilt
 * here): the token a login (LoginManager) gave for a Facebook user. The current one is kept in the
 * app's preferences, so it outlives the process as a login does; trackers (AccessTokenTracker)
 * hear of each change.
 */
package com.facebook;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {

    private static final String KEY = "current_access_token";
    private static SharedPreferences preferences;
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = token;
            if (preferences != null) {
                preferences.edit().putString(KEY, token == null ? null : token.toJson()).apply();
            }
        }
        if (old == null ? token != null : token == null || !old.token.equals(token.token)) {
            AccessTokenTracker.changed(old, token);
        }
    }

    /** The current token that the preferences kept, or none. */
    static synchronized void restore(SharedPreferences kept) {
        preferences = kept;
        current = null;
        String json = kept.getString(KEY, null);
        if (json == null) return;
        try {
            JSONObject saved = new JSONObject(json);
            JSONArray granted = saved.getJSONArray("permissions");
            Set<String> permissions = new LinkedHashSet<>();
            for (int i = 0; i < granted.length(); i++) {
                permissions.add(granted.getString(i));
            }
            current = new AccessToken(saved.getString("token"), saved.getString("user_id"), permissions,
                    new Date(saved.getLong("expires")));
        } catch (JSONException e) {
            kept.edit().remove(KEY).apply();
        }
    }

    private String toJson() {
        try {
            return new JSONObject().put("token", token).put("user_id", userId)
                    .put("permissions", new JSONArray(permissions)).put("expires", expires.getTime()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getToken() {
        return token;
    }

    String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }
}
