/*
 * Holds a place record that can be serialised to JSON and that compares by googleId, ignoring
 * case. When either id is empty, equals and hashCode fall back to object identity. The hash folds
 * the case of each character so that ids which differ only in case hash alike.
 */
package com.lorvivel.sync;

import android.text.TextUtils;

import org.json.JSONObject;

public final class GooglePlace {
    public String customName;
    public String googleId;
    
    public final JSONObject toJson() {
        JSONObject localJSONObject = new JSONObject();
        try {

            localJSONObject.put("name", this.name);
            localJSONObject.put("photoReference", this.photoReference);
            localJSONObject.put("googleId", this.googleId);
            localJSONObject.put("formattedAddress", this.formattedAddress);
            localJSONObject.put("customName", this.customName);
            localJSONObject.put("lon", this.lon);
            localJSONObject.put("lat", this.lat);

        } catch (Exception localSyncException) {

            // Any failure while putting is printed, and the partly filled object is still
            // returned.
            localSyncException.printStackTrace();
        }
        return localJSONObject;
    }
    
    public String name;
    public String photoReference;
    public String formattedAddress;
    public double lon;
    public double lat;
    
    @Override
    public final boolean equals(Object o) {
        if (o != null) {
            if (o instanceof GooglePlace) {
                String otherGoogleId = ((GooglePlace)o).googleId;
                if (TextUtils.isEmpty(otherGoogleId)
                        || TextUtils.isEmpty(googleId)
                        || !googleId.equalsIgnoreCase(otherGoogleId)) {
                        return super.equals(o);
                } else
                    return true;
            }
        }

        return super.equals(o);
    }

    @Override
    public final int hashCode() {
        if (TextUtils.isEmpty(googleId)) {
            return System.identityHashCode(this);
        }
        int h = 0;
        for (int i = 0; i < googleId.length(); i++) {
            // Case is folded one character at a time; for example, "Ab" and "aB" both give
            // 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(googleId.charAt(i)));
        }
        return h;
    }
}
