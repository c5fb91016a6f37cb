package com.lorvivel.resources.user;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * The signed-in user's phone number, from "data.phone" of the reply.
 */
public class UserPhone extends BaseResponseData {

    public String phone;

    private UserPhone(Object response) {
        super(response);
    }

    public static UserPhone fromJson(Object response) {
        UserPhone userPhone = new UserPhone(response);
        try {
            JSONObject data = new JSONObject(String.valueOf(response)).optJSONObject("data");
            if (data != null) {
                userPhone.phone = data.optString("phone", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userPhone;
    }
}
