package com.belnovel.mobile;

import java.io.Serializable;

/**
 * The user records are submitted for: an access token, an organization and a user id, each of
 * which may be absent.
 */
public class User implements Serializable {

    private final String token;
    private final String organizationID;
    private final String belnovelUserID;

    public User(String token, String organizationID, String belnovelUserID) {
        this.token = token;
        this.organizationID = organizationID;
        this.belnovelUserID = belnovelUserID;
    }

    String getToken() {
        return token;
    }

    String getOrganizationID() {
        return organizationID;
    }

    /**
     * An absent id reads as empty, which the controllers treat as no user.
     */
    public String getBelnovelUserID() {
        return belnovelUserID == null ? "" : belnovelUserID;
    }
}
