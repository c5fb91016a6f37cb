package com.lorvivel.resources.authentication;

/**
 * The user id the server gave an anonymous user.
 */
public class AnonymousAuthenticateData {

    private final String lorvivelUserId;

    public AnonymousAuthenticateData(String lorvivelUserId) {
        this.lorvivelUserId = lorvivelUserId;
    }

    public String getLorvivelUserId() {
        return lorvivelUserId;
    }
}
