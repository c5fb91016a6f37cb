package com.lorvivel.sync;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The node of the user's own phone, as registration sends it: the node's JSON plus the hardware
 * and OS details that buildDeviceInfo fills in.
 */
public final class DeviceInfo extends Node {
    public String deviceId;
    public String deviceType;
    public String apiVersion;
    public int osType;
    public int deviceVisibility;
    public String hardwareVersion;
    public String publicIpAddress;

    public DeviceInfo() {
        nodeType = "device";
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("device_id", deviceId);
            json.put("device_type", deviceType);
            json.put("api_version", apiVersion);
            json.put("os_type", osType);
            json.put("device_visibility", deviceVisibility);
            json.put("hardware_version", hardwareVersion);
            json.put("public_ip_address", publicIpAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
