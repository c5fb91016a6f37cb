package com.lorvivel.resources.situation;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * A situations reply: its status and the situation it carries.
 */
public class ProgressiveSituationData extends BaseResponseData {

    private SituationData data;

    private ProgressiveSituationData(Object response) {
        super(response);
    }

    public static ProgressiveSituationData fromJson(Object response) {
        ProgressiveSituationData situation = new ProgressiveSituationData(response);
        try {
            JSONObject data = new JSONObject(String.valueOf(response)).optJSONObject("data");
            situation.data = new SituationData(data == null ? new JSONObject() : data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return situation;
    }

    public SituationData getData() {
        return data;
    }
}
