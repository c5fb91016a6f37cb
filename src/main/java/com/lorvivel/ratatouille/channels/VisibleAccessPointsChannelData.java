package com.lorvivel.ratatouille.channels;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The access points of one Wi-Fi scan.
 */
public class VisibleAccessPointsChannelData implements IRatatouilleChannelData {

    private final ArrayList<RouterChannelData> routers;
    private final long timestamp;

    public VisibleAccessPointsChannelData(ArrayList<RouterChannelData> routers, long timestamp) {
        this.routers = routers;
        this.timestamp = timestamp;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray routersJson = new JSONArray();
            for (RouterChannelData router : routers) {
                routersJson.put(router.toJson());
            }
            json.put("routers", routersJson);
            json.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
