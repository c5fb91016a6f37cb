/*
 * Parses a token reply: the auth, SDK and phone confirmation tokens from "data", and the user's
 * lorvivelId from "data.user". parse returns an object in each case and keeps the raw input in the
 * base class, so callers test the fields for null.
 */
package com.lorvivel.sync;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenResponse extends BaseResponseData {

    public String sdkToken;
    public String phoneConfirmationToken;
    public String lorvivelId;
    public String token;

    private TokenResponse(Object rawData) {
        super(rawData);
    }

    /**
     * Reads tokens from "data" and lorvivelId from "data.user". Null input, or a missing or
     * non-object "data" or "user", leaves those fields null. Absent keys inside them become "".
     */
    public static TokenResponse parse(final Object rawData) {

        final TokenResponse response = new TokenResponse(rawData);

        if (rawData == null) {
            return response;
        }

        try {
            final JSONObject json = new JSONObject(rawData.toString());
            // The tokens do not depend on "user": a reply with "data" but no "user" still fills
            // all three tokens and leaves lorvivelId null.
            if (json.has("data")) {
                final JSONObject jsonObject = json.optJSONObject("data");
                if (jsonObject == null) {
                    return response;
                }
                response.token = jsonObject.optString("token");
                response.sdkToken = jsonObject.optString("sdkToken");
                response.phoneConfirmationToken = jsonObject.optString("phoneConfirmationToken");
                if (jsonObject.has("user")) {
                    final JSONObject user = jsonObject.optJSONObject("user");
                    if (user != null) {
                        response.lorvivelId = user.optString("lorvivelId");
                    }
                }

            }

        } catch (JSONException e) {
            // Only text that is not a JSON object reaches here, since every read below the top
            // level is optional; all fields then stay null.
            e.printStackTrace();
        }

        return response;
    }

}
