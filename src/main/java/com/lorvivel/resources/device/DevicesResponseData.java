package com.lorvivel.resources.device;

import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's devices, from the "items" array of the reply.
 */
public class DevicesResponseData extends BaseResponseData {

    public final ArrayList<Device> devices = new ArrayList<>();

    private DevicesResponseData(Object response) {
        super(response);
    }

    public static DevicesResponseData fromJson(Object response) {
        DevicesResponseData data = new DevicesResponseData(response);
        try {
            JSONArray items = new JSONObject(String.valueOf(response)).optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                data.devices.add(Device.fromJson(items.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
