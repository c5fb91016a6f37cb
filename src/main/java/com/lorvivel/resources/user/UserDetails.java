package com.lorvivel.resources.user;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * The signed-in user's details, read from the "data" object of the reply.
 */
public class UserDetails extends BaseResponseData {

    private Data data;

    /**
     * The user's id, name, e-mail, country, birthday and gender.
     */
    public static class Data {
        private String lorvivelId;
        public String fullName;
        public String email;
        public String country;
        public String birthday;
        public String gender;

        public String getLorvivelId() {
            return lorvivelId;
        }
    }

    private UserDetails(Object response) {
        super(response);
    }

    /**
     * A reply that is not JSON, or has no "data", gives details whose data is null.
     */
    public static UserDetails fromJson(Object response) {
        UserDetails details = new UserDetails(response);
        try {
            JSONObject json = new JSONObject(String.valueOf(response)).optJSONObject("data");
            if (json != null) {
                Data data = new Data();
                data.lorvivelId = json.optString("lorvivelId", null);
                data.fullName = json.optString("fullName", null);
                data.email = json.optString("email", null);
                data.country = json.optString("country", null);
                data.birthday = json.optString("birthday", null);
                data.gender = json.optString("gender", null);
                details.data = data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return details;
    }

    public Data getData() {
        return data;
    }
}
