/*
 * Parses a JSON API reply into a status, a timestamp, an error list and nested authorization data.
 * parse keeps the raw input in the base class and reads the top-level keys. It then hands the
 * whole object to AuthorizationData.parse and turns each "errors" entry into an ApiError through
 * ApiError.parse. Each parser catches its own JSONException and returns whatever it had filled, so
 * callers must test fields for null or defaults.
 */
package com.lorvivel.sync;

import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse extends BaseResponseData {

    protected int statusCode;
    public ArrayList<ApiError> errors;
    public long timestamp;
    public String status;
    public AuthorizationData data;

    private ApiResponse(final Object response) {
        super(response);
    }

    /**
     * Null input returns an object whose status and errors are null. Text that is not a JSON
     * object fails at the first step, which leaves statusCode at 0 rather than the -1 used for a
     * missing key.
     */
    public static ApiResponse parse(final Object rawData) {
        final ApiResponse response = new ApiResponse(rawData);

        if (rawData == null) {
            return response;
        }

        try {
            final JSONObject jsonObject = new JSONObject(rawData.toString());
            response.statusCode = jsonObject.has("status_code") ? jsonObject.getInt("status_code") : -1;
            response.status = jsonObject.has("status") ? jsonObject.getString("status") : "";
            response.timestamp = jsonObject.has("timestamp") ? jsonObject.getLong("timestamp") : 0;
            // AuthorizationData.parse takes the whole reply and reads its "data" child itself, so
            // a missing "data" does not stop the errors below from being read.
            response.data = AuthorizationData.parse(jsonObject);
            // The list is created before the loop, so a reply without "errors" gives an empty
            // list, and a bad entry partway keeps the entries already added.
            response.errors = new ArrayList<ApiError>();
            final JSONArray jsonArray = jsonObject.has("errors") ? jsonObject.getJSONArray("errors") : null;
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject json = jsonArray.getJSONObject(i);
                    final ApiError error = ApiError.parse(json);
                    response.errors.add(error);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    public static final class AuthorizationData extends JsonBody {

        public String token;
        public String sdkToken;
        private ArrayList<Permission> permissions;

        /**
         * "data" must be an object; if it is missing, the exception leaves token, sdkToken and
         * permissions null. "permissions" is read last, so a missing array leaves the tokens set
         * and the list empty.
         */
        public static AuthorizationData parse(final Object rawData) {
            final AuthorizationData data = new AuthorizationData();
            try {
                final JSONObject jsonObject = new JSONObject(rawData.toString());
                final JSONObject jsonData = jsonObject.getJSONObject("data");
                data.token = jsonData.has("token") ? jsonData.getString("token") : "";
                // optString gives "" for an absent sdkToken, the same result the has() check gives
                // for token.
                data.sdkToken = jsonData.optString("sdkToken");
                data.permissions = new ArrayList<Permission>();
                final JSONArray jsonArray = jsonData.getJSONArray("permissions");
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject json = jsonArray.getJSONObject(i);
                    Permission permission = Permission.fromJson(json);
                    data.permissions.add(permission);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public final JSONObject toJson() {
            return null;
        }

    }

    public static final class ApiError {

        public String code;
        public ArrayList<Permission> missingPermissions;

        /**
         * A null argument returns an error with code and missingPermissions both null. Otherwise
         * an absent "code" becomes "" and an absent "missingPermissions" becomes an empty list.
         */
        public static ApiError parse(final JSONObject json) {
            final ApiError error = new ApiError();

            if (json == null) {
                return error;
            }

            try {
                error.code = json.has("code") ? json.getString("code") : "";

                final JSONArray jsonArray = json.has("missingPermissions") ? json.getJSONArray("missingPermissions") : null;
                error.missingPermissions = new ArrayList<Permission>();

                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Permission permission = Permission.fromJson(jsonObject);
                        error.missingPermissions.add(permission);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return error;
        }
    }

}
