package com.lorvivel.sync;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * toJson and fromJson use the same four keys, so a value round-trips.
 */
public final class NodeLocation {
    public double latitude;
    public double longitude;
    public String nodeId;
    /**
     * An int, not a boolean, and stored as a number in JSON.
     */
    public int isEntrance;

    NodeLocation(double latitude, double longitude, String nodeId, int isEntrance) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.nodeId = nodeId;
        this.isEntrance = isEntrance;
    }

    final String toJson() {
        JSONObject json = new JSONObject();
        try {
            // put throws for NaN or infinite values. The catch then leaves this key and all later
            // keys out of the string.
            json.put("latitude", this.latitude);
            json.put("longitude", this.longitude);
            json.put("nodeId", this.nodeId);
            json.put("isEntrance", this.isEntrance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static NodeLocation fromJson(String jsonString) {
        // Null or empty input gives null. So does a missing key or a value of the wrong type.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            double latitude = json.getDouble("latitude");
            double longitude = json.getDouble("longitude");
            String name = json.getString("nodeId");
            int isEntrance = json.getInt("isEntrance");
            return new NodeLocation(latitude, longitude, name, isEntrance);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
