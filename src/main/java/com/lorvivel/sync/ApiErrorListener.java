package com.lorvivel.sync;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hands a request's error to the callback.
 */
public final class ApiErrorListener implements Response.ErrorListener {
    final LorvivelApiClient2 client;
    final LorvivelApiClient2.OperationCallback callback;

    public ApiErrorListener(LorvivelApiClient2 client, LorvivelApiClient2.OperationCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError(error);
    }
}
