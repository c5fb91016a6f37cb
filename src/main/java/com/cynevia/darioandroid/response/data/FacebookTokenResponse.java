package com.cynevia.darioandroid.response.data;

/**
 * A Facebook access token as the backend stores it.
 */
public class FacebookTokenResponse {

    public static class Body {
        public String TokenKey;
        public double ExpirationDateKey;
        public String[] PermissionsKey;
    }
}
