package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Bluetooth device connecting or disconnecting.
 */
public class BluetoothChannelData implements IRatatouilleChannelData {

    private final boolean connected;
    private final long timestamp;
    private final String address;

    public BluetoothChannelData(boolean connected, long timestamp, String address) {
        this.connected = connected;
        this.timestamp = timestamp;
        this.address = address;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("connected", connected);
            json.put("timestamp", timestamp);
            json.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
