package com.lorvivel.sync;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class used for generating a request body holding a code
 */
public final class CodeBody extends JsonBody {

    /**
     * The code to send in the request
     */
    private String code;

    /**
     * The default constructor
     *
     * @param code  the user's code to send in a request
     */
    public CodeBody(String code) {
        this.code = code;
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
            // There is no emptiness check here. A null code drops the key, since put with null
            // removes it, while an empty string is sent as is.
            json.put("code", this.code);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // return created json
        return json;
    }

}
