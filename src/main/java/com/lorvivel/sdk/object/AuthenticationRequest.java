package com.lorvivel.sdk.object;

/**
 * A phone authentication through the SDK's screens; the client fills in its app id and secret.
 */
public class AuthenticationRequest extends BaseAuthenticationRequest {

    private AuthenticationType type;
    private String phone;
    private String appId;
    private String appSecret;

    public AuthenticationRequest() {
    }

    public AuthenticationRequest(AuthenticationType type, String phone, String externalId) {
        this.type = type;
        this.phone = phone;
        this.externalId = externalId;
    }

    public AuthenticationType getType() {
        return type;
    }

    public String getPhone() {
        return phone;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
