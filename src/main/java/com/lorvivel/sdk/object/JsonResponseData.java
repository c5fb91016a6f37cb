package com.lorvivel.sdk.object;

import org.json.JSONObject;

/**
 * A JSON object reply.
 */
public class JsonResponseData extends BaseResponseData {

    public JsonResponseData(JSONObject response) {
        super(response);
    }
}
