/*
 * Maps a server JSON description of an authorized app onto public fields, or builds one directly
 * from values. The JSON constructor reads the app id, name and image URL, picks the Android
 * package and receiver names out of the platforms list, and turns each entry of the permissions
 * list into a Permission marked as granted by the user. The list fields start as empty lists, so
 * they stay non-null unless a caller passes null.
 */
package com.lorvivel.networkproxy.data.response;

import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.Permission;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and read directly by callers; Serializable lets the object be passed inside
 * intents or bundles.
 */
public class AuthorizedAppData extends BaseResponseData implements Serializable {

    public String mAppId;
    public ArrayList<Permission> mPermissions = new ArrayList<>();
    public String mName;
    public String mImageUrl;
    public ArrayList<String> mApprovedHashKeys = new ArrayList<>();
    public String mPackageName;
    public String mBroadcastReceiverName;

    public AuthorizedAppData() {
        super(null);
    }

    /**
     * The permissions list is stored as given, so caller and object share the same list instance.
     */
    public AuthorizedAppData(String name, String appId, String imageUrl, String packageName,
                             String broadcastReceiverName, ArrayList<Permission> permissions) {
        super(null);
        this.mName = name;
        this.mAppId = appId;
        this.mImageUrl = imageUrl;
        this.mPackageName = packageName;
        this.mBroadcastReceiverName = broadcastReceiverName;
        this.mPermissions = permissions;
    }

    public AuthorizedAppData(JSONObject json) {
        super(json);
        this.mImageUrl = json.optString("imageUrl");
        // Missing keys read through optString come back as an empty string, while packageName and
        // broadcastReceiverName stay null unless an Android platform entry is found.
        JSONArray platforms = json.optJSONArray("platforms");
        String packageName = null;
        String broadcastReceiverName = null;
        if (platforms != null) {
            for (int i = 0; i < platforms.length(); i++) {
                try {
                    JSONObject platform = platforms.getJSONObject(i);
                    // Matching is case-insensitive, so "Android" also counts; if several Android
                    // entries exist, the last one wins.
                    if (platform.getString("name").equalsIgnoreCase("android")) {
                        packageName = platform.optString("packageName");
                        broadcastReceiverName = platform.optString("componentName");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.mAppId = json.optString("uid");
        this.mBroadcastReceiverName = broadcastReceiverName;
        this.mPackageName = packageName;
        this.mName = json.optString("name");
        JSONArray permissionsArray = json.optJSONArray("permissions");
        // When the permissions array is absent, mPermissions keeps its initial empty list instead
        // of becoming null.
        if (permissionsArray != null) {
            ArrayList<Permission> permissions = new ArrayList<>();
            for (int i = 0; i < permissionsArray.length(); i++) {
                JSONObject permissionJson = permissionsArray.optJSONObject(i);
                Permission permission = Permission.fromJson(permissionJson);
                // Every permission received from the server is treated as already granted, e.g. a
                // list of two entries yields two Permission objects both with mGrantedByUser set
                // to true.
                permission.mGrantedByUser = true;
                permissions.add(permission);
            }
            this.mPermissions = permissions;
        }
    }

}
