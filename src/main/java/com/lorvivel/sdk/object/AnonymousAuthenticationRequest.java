package com.lorvivel.sdk.object;

/**
 * An anonymous authentication: the device's push token stands for the user.
 */
public class AnonymousAuthenticationRequest extends BaseAuthenticationRequest {

    private final String instanceIdToken;

    public AnonymousAuthenticationRequest(String instanceIdToken) {
        this.instanceIdToken = instanceIdToken;
    }

    public String getInstanceIdToken() {
        return instanceIdToken;
    }
}
