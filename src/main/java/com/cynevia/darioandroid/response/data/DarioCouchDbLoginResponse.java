package com.cynevia.darioandroid.response.data;

/**
 * The user's tokens for the Couchbase remote.
 */
public class DarioCouchDbLoginResponse {
    public String couchdb_access_token;
    public String couchdb_access_secret;
}
