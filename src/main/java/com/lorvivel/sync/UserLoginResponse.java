/*
 * Parses a login reply into one of three login states and the fields that state needs. parse looks
 * at the "data" object for a phone confirmation token or an identifying token. Failing both, it
 * reads a full user profile with optional human_errors and metadata, which HumanErrors and
 * UserMetadata parse. loginState stays NotDefined when there is no usable "data", so callers
 * branch on it before reading fields.
 */
package com.lorvivel.sync;

import com.lorvivel.android.object.LoginState;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserLoginResponse extends BaseResponseData {

    public String name;
    public String email;
    public String photo;
    public String lorvivelId;
    public String accessToken;
    public String phoneConfirmationToken;
    public String createdAt;
    public String updatedAt;
    public LoginState loginState = LoginState.NotDefined;
    public boolean userActivated;

    public HumanErrors humanErrors;
    public UserMetadata metadata;

    public String identifyingToken;
    public String phone;

    private UserLoginResponse(Object response) {
        super(response);
    }

    /**
     * Null input, text that is not a JSON object, or a "data" that is absent or not an object all
     * return with loginState NotDefined and every field at its default.
     */
    public static UserLoginResponse parse(final Object rawData) {

        final UserLoginResponse response = new UserLoginResponse(rawData);

        if (rawData == null) {
            return response;
        }

        try {
            final JSONObject json = new JSONObject(rawData.toString());
            if (json.has("data")) {
                final JSONObject jsonObject = json.optJSONObject("data");
                if (jsonObject == null) {
                    return response;
                }

                // The keys are checked in this order, so a reply with both phoneConfirmationToken
                // and identifyingToken is treated as PhoneConfirmation and the identifying token
                // is never read.
                if (jsonObject.has("phoneConfirmationToken")) {
                    response.loginState = LoginState.PhoneConfirmation;
                    response.phoneConfirmationToken = jsonObject.getString("phoneConfirmationToken");
                } else if (jsonObject.has("identifyingToken")) {
                    response.loginState = LoginState.IdentifyPhone;
                    response.identifyingToken = jsonObject.getString("identifyingToken");
                    // The isNull check turns an explicit JSON null into a Java null. For
                    // {"identifyingToken":"t","phone":null} the state is IdentifyPhone and phone
                    // is null.
                    response.phone = jsonObject.has("phone") && !jsonObject.isNull("phone")
                            ? jsonObject.getString("phone")
                            : null;
                } else {
                    // loginState is set before the fields, so a JSONException partway leaves the
                    // state at Normal with only the earlier fields filled. A human_errors value
                    // that is not an object is one example.
                    response.loginState = LoginState.Normal;
                    response.name = jsonObject.has("name") ? jsonObject.getString("name") : "";
                    response.email = jsonObject.has("email") ? jsonObject.getString("email") : "";
                    response.photo = jsonObject.has("photo") ? jsonObject.getString("photo") : "";
                    response.accessToken = jsonObject.has("accessToken") ? jsonObject.getString("accessToken") : "";
                    response.lorvivelId = jsonObject.has("lorvivelId") ? jsonObject.getString("lorvivelId") : "";
                    response.createdAt = jsonObject.has("createdAt") ? jsonObject.getString("createdAt") : "";
                    response.updatedAt = jsonObject.has("updatedAt") ? jsonObject.getString("updatedAt") : "";
                    response.humanErrors = jsonObject.has("human_errors") ? HumanErrors.parse(jsonObject.getJSONObject("human_errors")) : null;
                    // An absent userActivated reads as false.
                    response.userActivated = jsonObject.has("userActivated") && jsonObject.getBoolean("userActivated");
                    response.metadata = jsonObject.has("metadata") ? UserMetadata.parse(jsonObject.getJSONObject("metadata")) : null;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    public static final class HumanErrors {

        public ArrayList<String> email;

        /**
         * email is created before the null check, so callers get a list that is empty when json is
         * null, has no "email", or has an "email" that is not an array.
         */
        public static HumanErrors parse(final JSONObject json) {
            final HumanErrors errors = new HumanErrors();
            errors.email = new ArrayList<String>();
            if (json == null) {
                return errors;
            }
            try {
                final JSONArray jsonArray = json.has("email") ? json.getJSONArray("email") : new JSONArray();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        errors.email.add(jsonArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return errors;
        }
    }

    public static final class UserMetadata {

        public ArrayList<String> communicationInterests;

        /**
         * Takes any object and parses its toString, so the JSONObject passed from parse is written
         * out and read again. communicationInterests is never null: null input, a missing key or a
         * non-array value all leave it empty.
         */
        public static UserMetadata parse(final Object rawData) {

            final UserMetadata response = new UserMetadata();

            response.communicationInterests = new ArrayList<String>();

            if (rawData == null) {
                return response;
            }

            try {
                final JSONObject metadata = new JSONObject(rawData.toString());
                final JSONArray jsonArray = metadata.has("communicationInterests") ? metadata.getJSONArray("communicationInterests") : null;
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final String interest = jsonArray.getString(i);
                        response.communicationInterests.add(interest);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return response;
        }
    }
}
