package com.cynevia.darioandroid.response.data;

/**
 * The RunKeeper token stored for the user; result is its JSON text.
 */
public class RunKeeperTokenResponse {
    public String result;
}
