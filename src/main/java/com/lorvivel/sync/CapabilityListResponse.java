/*
 * Turns a response whose items array holds capability objects into a list of Capability values.
 * The raw response is kept through the BaseResponseData constructor.
 */
package com.lorvivel.sync;

import com.lorvivel.resources.device.Capability;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CapabilityListResponse extends BaseResponseData {

    public ArrayList<Capability> capabilities = new ArrayList<>();

    private CapabilityListResponse(Object response) {
        super(response);
    }

    public static CapabilityListResponse parse(Object response) {
        CapabilityListResponse result = new CapabilityListResponse(response);

        // A JSONException, such as a missing items key, ends parsing; items read before it stay in
        // the list, and the result is still returned.
        try {
            JSONArray items = ((JSONObject) response).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                result.capabilities.add(Capability.fromJson(items.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
