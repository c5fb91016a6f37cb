/*
 * Handles Volley request failures by reporting one error message and the request tag to the
 * callback. onErrorResponse decodes the reply body as UTF-8 and passes it to onRawErrorBody. It
 * then asks extractErrorMessage for a message; subclasses may override these two hooks.
 */
package com.lorvivel.sync;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.io.UnsupportedEncodingException;

public class ErrorListenerBase implements Response.ErrorListener {

    protected ResponseListener callback;
    protected Object tag;

    public ErrorListenerBase(final ResponseListener listener, final Object tag) {
        callback = listener;
        this.tag = tag;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {

        String errorMessage = null;

        // With no HTTP reply at all, as when the connection fails, error code 2 is reported at
        // once and no body is read.
        if (error.networkResponse == null) {
            callback.onResultError(SDKUtils.errorCodeToString(2), tag);
            return;
        }

        if (error.networkResponse.data != null) {
            try {
                final String body = new String(error.networkResponse.data, "UTF-8");
                onRawErrorBody(body);
                errorMessage = extractErrorMessage(body);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (callback != null) {
            // A null or empty result from extractErrorMessage, or a reply with no body, falls back
            // to error code 2.
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = SDKUtils.errorCodeToString(2);
            }
            callback.onResultError(errorMessage, tag);
        }
    }

    protected void onRawErrorBody(final String body) {
        getClass().getSimpleName();
    }

    /**
     * The base version ignores the body and returns error code 2.
     */
    protected String extractErrorMessage(final String body) {
        return SDKUtils.errorCodeToString(2);
    }
}
