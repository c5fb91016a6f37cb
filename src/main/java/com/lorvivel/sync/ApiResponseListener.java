package com.lorvivel.sync;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Parses a response with the given parser and hands it to the callback.
 */
public class ApiResponseListener implements Response.Listener<JSONObject> {
    final PickerApiClient client;
    final PickerApiClient.OperationCallback callback;
    private final ResponseParser parser;

    ApiResponseListener(PickerApiClient client, PickerApiClient.OperationCallback callback, ResponseParser parser) {
        this.client = client;
        this.callback = callback;
        this.parser = parser;
    }

    /**
     * A resume_oauth response, parsed for its OAuth URL.
     */
    public ApiResponseListener(PickerApiClient client, PickerApiClient.OperationCallback callback) {
        this(client, callback, new OAuthUrlParser());
    }

    @Override
    public void onResponse(JSONObject response) {
        parser.parse(response.toString(), response.optInt("status_code", 0));
        callback.onResponse(parser);
    }
}
