package com.lorvivel.sdk.object;

import org.json.JSONObject;

/**
 * A server reply: the raw response and its "status_code" (added to every reply by the request
 * layer). The code is -1 when the reply is not JSON or has none.
 */
public class BaseResponseData {

    protected Object response;
    protected int statusCode = -1;

    public BaseResponseData(Object response) {
        this.response = response;
        if (response != null) {
            try {
                statusCode = new JSONObject(response.toString()).optInt("status_code", -1);
            } catch (Exception e) {
                statusCode = -1;
            }
        }
    }

    public Object getResponse() {
        return response;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
