package com.lorvivel.sync;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class used for creating and formatting the body
 * object of the app authentication http request
 */
public final class AppAuthBody extends JsonBody {

    /**
     * The identifier for this client (app)
     */
    private String    clientId;

    /**
     * The secret value for this client (app)
     */
    private String  clientSecret;

    /**
     * The hash key of this client's certificate
     */
    private String  keyHash;

    /**
     * The platform of this application.
     */
    private String  platform;

    /**
     * user's permissions as a json array list
     */
    private JSONArray permissions;

    /**
     * user's external id
     */
    private String externalId;

    /**
     * Constructor without external id
     *
     * @param clientId      client id
     * @param clientSecret  client secret
     * @param keyHash       certificate key hash
     * @param platform      application platform
     * @param permissions   requested permissions
     */
    private AppAuthBody(String clientId, String clientSecret, String keyHash,
            String platform, JSONArray permissions)
    {
        // set local fields
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.keyHash = keyHash;
        this.platform = platform;
        this.permissions = permissions;
    }

    /**
     * Constructor with external id
     */
    public AppAuthBody(String clientId, String clientSecret, String keyHash,
                        String platform, JSONArray permissions, String externalId) {
        // Only this constructor is public. A null or empty externalId is left out of the body.
        this(clientId, clientSecret, keyHash, platform, permissions);

        this.externalId = externalId;
    }

    /**
     * Concrete override of the JsonBody abstract method
     *
     * @see JsonBody#toJson()
     */
    @Override
    public final JSONObject toJson() {
        // create root json body
        JSONObject json = new JSONObject();

        // Every field except externalId is written unconditionally. A null value drops its key,
        // since JSONObject.put with null removes it.
        try {
            // create/add json dataset to the body
            json.put("clientId", this.clientId);
            json.put("clientSecret", this.clientSecret);
            // This key is in snake case, unlike the camelCase keys around it.
            json.put("key_hash", this.keyHash);
            json.put("platform", this.platform);
            // sdk is always true for this request.
            json.put("sdk", true);
            json.put("permissions", this.permissions);

            // put externalId if it exists
            if (!TextUtils.isEmpty(this.externalId)) {
                // externalId is sent only when it is non-empty.
                json.put("externalId", this.externalId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // return json body
        return json;
    }

}
