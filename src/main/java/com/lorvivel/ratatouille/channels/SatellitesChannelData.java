package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The number of satellites in view.
 */
public class SatellitesChannelData implements IRatatouilleChannelData {

    private final int satellites;
    private final long timestamp;

    public SatellitesChannelData(int satellites, long timestamp) {
        this.satellites = satellites;
        this.timestamp = timestamp;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("satellites", satellites);
            json.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
