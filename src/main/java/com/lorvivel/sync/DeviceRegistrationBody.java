package com.lorvivel.sync;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class used for building the device registration request body
 */
public final class DeviceRegistrationBody extends JsonBody {

    /* ===================== LOCAL PARAMETERS ======================= */

    /**
     * The user's timezone
     */
    private String  timezone;

    /**
     * The identifier for this client (app)
     */
    private String    clientId;

    /**
     * The secret value for this client (app)
     */
    private String  clientSecret;

    /**
     * The device registration token
     */
    private String  token;

    /**
     *  The identifier field for the user's details
     */
    private String  identifier;

    /**
     * The device info instance that represents
     * the user's mobile device
     */
    private DeviceInfo phoneNode;

    /**
     * The device id
     */
    private String deviceId;

    /**
     * user's external id
     */
    private String externalId;

    /* ========================================================================== */

    /**
     * Constructor without external id
     *
     * @param timezone          user's timezone
     * @param clientId          The identifier for this client (app)
     * @param clientSecret      The secret value for this client (app)
     * @param token             The device registration token
     * @param identifier        The user's identifier
     * @param deviceId          The device id
     * @param phoneNode         The device info instance of the user's mobile device
     */
    private DeviceRegistrationBody(String timezone, String clientId, String clientSecret,
            String token, String identifier, String deviceId, DeviceInfo phoneNode)
    {
        // set local fields
        this.timezone = timezone;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.token = token;
        this.identifier = identifier;
        this.deviceId = deviceId;
        this.phoneNode = phoneNode;
    }

    /**
     * Constructor with external id
     */
    public DeviceRegistrationBody(String timezone, String clientId, String clientSecret,
                                  String token, String identifier, String deviceId,
                                  DeviceInfo phoneNode, String externalId) {
        // Only this constructor is public. A null or empty externalId is left out of the body.
        this(timezone, clientId, clientSecret, token, identifier, deviceId, phoneNode);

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
        JSONObject   root                   = new JSONObject();
        JSONObject   user                   = new JSONObject();
        JSONObject   authorization          = new JSONObject();
        JSONObject   deviceRegistration     = new JSONObject();

        // Builds {"user", "deviceRegistration", "authorization"}. phoneNode must not be null,
        // because its toJson() is called without a check and the NullPointerException is not
        // caught.
        try {
            // create user json
            user.put("timezone", this.timezone);
            // identifier is written even when empty, unlike in UserRegistrationBody. A null value
            // removes the key.
            user.put("identifier", this.identifier);
            user.put("phoneNode", this.phoneNode.toJson());

            // add lorvivel external id
            if (!TextUtils.isEmpty(this.externalId)) {
                user.put("externalId", this.externalId);
            }

            // add device registration task info
            deviceRegistration.put("token", this.token);
            // The platform is fixed here, while AppAuthBody takes it from the caller.
            deviceRegistration.put("platform", "android");
            deviceRegistration.put("deviceId", this.deviceId);

            // add authorization info
            authorization.put("clientId", this.clientId);
            authorization.put("clientSecret", this.clientSecret);
            // sdk is always true. No permissions are sent, unlike in user registration.
            authorization.put("sdk", true);

            // insert all json objects into root object
            root.put("user", user);
            root.put("deviceRegistration", deviceRegistration);
            root.put("authorization", authorization);

        } catch (JSONException e) {
            // On failure, the partly built root is still returned.
            e.printStackTrace();
        }

        // return created root object
        return root;
    }

}
