package com.lorvivel.sync;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class used for generating the body object of
 * the authorization token check http request
 */
public final class AuthorizationTokenBody extends JsonBody {

    /**
     * The user's identifying access token
     */
    private String  code;

    /**
     * When false, the body declares the token type as "authorization_token"
     */
    private boolean isAuthorizationToken = false;

    /**
     * The default constructor
     *
     * @param code  authorization token
     */
    public AuthorizationTokenBody(String code, boolean isAuthorizationToken) {
        // The flag only decides whether tokenType is sent. It does not change the code.
        this.code = code;
        this.isAuthorizationToken = isAuthorizationToken;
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
            // add token type to the json
            if(!this.isAuthorizationToken) {
                // tokenType is written only when the flag is false. When it is true, the key is
                // absent.
                json.put("tokenType", "authorization_token");
            }

            // add code to the json
            if (!TextUtils.isEmpty(this.code)) {
                // A null or empty code is left out, so the body can be {}.
                json.put("code", this.code);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // return created json
        return json;
    }

}
