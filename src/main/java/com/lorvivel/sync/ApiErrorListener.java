package com.lorvivel.sync;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hands a request's error to the callback.
 */
public final class ApiErrorListener implements Response.ErrorListener {
    final PickerApiClient client;
    final PickerApiClient.OperationCallback callback;

    public ApiErrorListener(PickerApiClient client, PickerApiClient.OperationCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError(error);
    }
}
