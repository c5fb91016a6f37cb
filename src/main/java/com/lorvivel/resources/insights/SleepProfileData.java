package com.lorvivel.resources.insights;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * The user's sleep over a date range: the reply's "data" object.
 */
public class SleepProfileData extends BaseResponseData {

    public JSONObject data;

    private SleepProfileData(JSONObject response) {
        super(response);
    }

    public static SleepProfileData fromJson(JSONObject response) {
        SleepProfileData profile = new SleepProfileData(response);
        profile.data = response.optJSONObject("data");
        return profile;
    }
}
