package com.lorvivel.sync;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for the user registeration request body
 */
public final class UserRegistrationBody extends JsonBody {

    /* ====================== LOCAL VARIABLES ========================= */

    /**
     * Optional identifier for the user's identity
     */
    private String  identifier;

    /* ===================== REQUIRED PARAMETERS ======================= */

    /**
     * user's phone number
     */
    private String  phone;

    /**
     * The user's timezone
     */
    private String  timezone;

    /* ========================================================================= */

    /**
     * The identifier for this client (app)
     */
    private String    clientId;

    /**
     * The secret value for this client (app)
     */
    private String  clientSecret;

    /**
     * The permissions requested for this user registration
     */
    private JSONArray  permissions;

    /**
     * The device info instance that represents
     * the user's mobile device
     */
    private DeviceInfo phoneNode;

    /**
     * user's external id
     */
    private String externalId;

    /**
     * Constructor without external id
     *
     * @param identifier    user's identifier
     * @param phone         user's phone number
     * @param timezone      user's timezone
     * @param clientId      client sdk's id
     * @param clientSecret  secret code for this registration
     * @param permissions   user's permissions to be allowed access to during regstration
     * @param phoneNode     user's mobile phone hardware info
     */
    private UserRegistrationBody(String identifier, String phone, String timezone,
            String clientId, String clientSecret, JSONArray permissions, DeviceInfo phoneNode)
    {
        // set fields
        this.identifier = identifier;
        this.phone = phone;
        this.timezone = timezone;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.permissions = permissions;
        this.phoneNode = phoneNode;
    }

    /**
     * Constructor with external id
     */
    public UserRegistrationBody(String identifier, String phone, String timezone,
                                String clientId, String clientSecret,
                                JSONArray permissions, DeviceInfo phoneNode, String externalId) {
        // Only this constructor is public. A null or empty externalId is left out of the body.
        this(identifier, phone, timezone, clientId, clientSecret, permissions, phoneNode);

        this.externalId = externalId;
    }

    /**
     * Concrete override of the JsonBody abstract method
     *
     * @see JsonBody#toJson()
     */
    @Override
    public final JSONObject toJson() {
        // json objects declared locally
        JSONObject root         = new JSONObject();
        JSONObject user         = new JSONObject();
        JSONObject authorization    = new JSONObject();

        // Builds {"user": {...}, "authorization": {...}}. phoneNode must not be null, because its
        // toJson() is called without a check and a NullPointerException is not caught.
        try {
            // create user json
            user.put("phone", this.phone);
            // phone and timezone are always written, but JSONObject.put with a null value removes
            // the key instead.
            user.put("timezone", this.timezone);

            // identifier is sent only when it is non-empty.
            if (!TextUtils.isEmpty(this.identifier)) {
                user.put("identifier", this.identifier);
            }

            // add phone node into object and put it in user
            user.put("phoneNode", this.phoneNode.toJson());

            // add lorvivel external id
            if (!TextUtils.isEmpty(this.externalId)) {
                user.put("externalId", this.externalId);
            }

            // user info is done

            // create user authorization json
            authorization.put("sdk", true);
            // sdk is always true. Client credentials and permissions go here, not under user.
            authorization.put("clientId", this.clientId);
            authorization.put("clientSecret", this.clientSecret);
            authorization.put("permissions", this.permissions);

            // authorization info is done

            // insert user and authorization objects into root object
            root.put("user", user);
            root.put("authorization", authorization);

        } catch (JSONException e) {
            // On failure, whatever was added so far is still returned.
            e.printStackTrace();
        }

        // return created root object
        return root;
    }

}
