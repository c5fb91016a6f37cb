/*
 * Takes the error message from the first entry of the body's "errors" array, joining its fieldName
 * and message.
 */
package com.lorvivel.sync;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMessageListener extends ErrorListenerBase {

    public ErrorMessageListener(final ResponseListener listener, final Object tag) {
        super(listener, tag);
    }

    @Override
    protected final String extractErrorMessage(final String body) {

        if (TextUtils.isEmpty(body)) {
            return null;
        }

        try {
            final JSONObject jsonResponse = new JSONObject(body);
            final JSONArray errors = jsonResponse.optJSONArray("errors");
            if (errors != null && errors.length() > 0) {
                final JSONObject errorJson = errors.getJSONObject(0);
                // For {"fieldName":"email","message":"is taken"} this gives "email is taken". With
                // no fieldName, optString's "" plus the space is trimmed away, leaving "is taken".
                return (errorJson.optString("fieldName") + " " + errorJson.optString("message")).trim();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returning null sends the base class to its error code 2 fallback.
        return null;
    }
}
