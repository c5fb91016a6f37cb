package com.lorvivel.sdk.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A permission an app asks the user for: the name of the event it unlocks, its display name and
 * the reason shown to the user. Two permissions are equal when their names are.
 */
public class Permission implements Serializable {

    public String mName;
    public String mDisplayName;
    public String mReason;
    public DisplayTextVariations mDisplayTextVariations;
    public boolean mIsActive;
    public boolean mGrantedByUser;

    /**
     * @return null for a null json or one without a name
     */
    public static Permission fromJson(JSONObject json) {
        if (json == null || json.optString("name", "").isEmpty()) {
            return null;
        }
        Permission permission = new Permission();
        permission.mName = json.optString("name");
        permission.mDisplayName = json.optString("displayName", permission.mName);
        permission.mReason = json.optString("reason", null);
        permission.mDisplayTextVariations = DisplayTextVariations.fromJson(json.optJSONObject("displayTextVariations"));
        permission.mIsActive = json.optBoolean("isActive", false);
        return permission;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", mName);
            json.put("displayName", mDisplayName);
            json.put("reason", mReason);
            json.put("isActive", mIsActive);
            if (mDisplayTextVariations != null) {
                json.put("displayTextVariations", mDisplayTextVariations.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * @return the names of the given permissions, as the authentication requests send them
     */
    public static JSONArray getPermissionArrayForAuthentication(ArrayList<Permission> permissions) {
        JSONArray names = new JSONArray();
        if (permissions != null) {
            for (Permission permission : permissions) {
                names.put(permission.getName());
            }
        }
        return names;
    }

    public String getName() {
        return mName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getReason() {
        return mReason;
    }

    public DisplayTextVariations getDisplayTextVariations() {
        return mDisplayTextVariations;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Permission && mName != null && mName.equals(((Permission) other).mName);
    }

    @Override
    public int hashCode() {
        return mName == null ? 0 : mName.hashCode();
    }
}
