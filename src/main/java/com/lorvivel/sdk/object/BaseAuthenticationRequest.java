package com.lorvivel.sdk.object;

/**
 * What every authentication request carries: the app's optional external id for the user.
 */
public abstract class BaseAuthenticationRequest {

    /**
     * Which authentication screens to show: the full flow or the light, phone-only one.
     */
    public enum AuthenticationType {
        FullAuthenticationUi,
        LightAuthenticationUi
    }

    protected String externalId;

    public String getExternalId() {
        return externalId;
    }
}
