package com.lorvivel.resources.situation;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * The user's situation at a time: the "data" object of a situations reply.
 */
public class SituationData extends BaseResponseData {

    public final JSONObject data;

    SituationData(JSONObject data) {
        super(data);
        this.data = data;
    }
}
