package com.lorvivel.sync;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class used for generating the phone registration request body
 */
public final class PhoneRegistrationBody extends JsonBody {

    /* ===================== LOCAL PARAMETERS ======================= */

    /**
     * The user's name
     */
    public String  name;

    /**
     * The user's phone number
     */
    public String  phone;

    /**
     * The user's phone hardware details
     */
    public DeviceInfo phoneNode;


    /* ========================================================================== */

    /**
     * Default constructor
     *
     * @param phone             user's phone number
     * @param name              user's name
     */
    public PhoneRegistrationBody(String phone, String name) {
        // set local fields
        this.phone = phone;
        // phoneNode is not set here. It must be assigned before toJson(), which calls
        // phoneNode.toJson() without a null check.
        this.name = name;
    }

    /**
     * Concrete override of the JsonBody abstract method
     *
     * @see JsonBody#toJson()
     */
    @Override
    public final JSONObject toJson() {
        // json objects declared locally
        JSONObject   json       = new JSONObject();

        // put the user's information into the json
        try {
            // phone is always written, and a null value removes the key. name is sent only when
            // non-empty.
            json.put("phone", this.phone);
            json.put("phoneNode", this.phoneNode.toJson());

            if (!TextUtils.isEmpty(this.name)) {
                json.put("name", this.name);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // return created json
        return json;
    }

}
