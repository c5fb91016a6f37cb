package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One visible Wi-Fi access point; isRouter marks the one the device is connected to.
 */
public class RouterChannelData implements IRatatouilleChannelData {

    private final String bssid;
    private final String ssid;
    private final boolean isRouter;
    private final int level;
    private final long timestamp;

    public RouterChannelData(String bssid, String ssid, boolean isRouter, int level, long timestamp) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.isRouter = isRouter;
        this.level = level;
        this.timestamp = timestamp;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("bssid", bssid);
            json.put("ssid", ssid);
            json.put("isRouter", isRouter);
            json.put("level", level);
            json.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
