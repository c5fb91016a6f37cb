package com.lorvivel.sync;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class used for generating a request body
 * holding an optional code
 */
public final class AuthCodeBody extends JsonBody {

    /**
     * The user's identifying access token
     */
    private String  code;

    /**
     * The default constructor
     *
     * @param accessToken  user's access token
     */
    public AuthCodeBody(String accessToken) {
        // The access token is sent under the key "code".
        this.code = accessToken;
    }

    /**
     * The abstract method to override
     *
     * @see JsonBody#toJson()
     */
    @Override
    public final JSONObject toJson() {
        // local json object
        JSONObject json = new JSONObject();

        try {
            // add code to the json
            if (!TextUtils.isEmpty(this.code)) {
                // A null or empty token is left out, which gives an empty object.
                json.put("code", this.code);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // return created json
        return json;
    }

}
