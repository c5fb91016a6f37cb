package com.cynevia.darioandroid.response.data;

import com.cynevia.darioandroid.communication.BaseDarioServerResponse;

/**
 * Reply of a token request; access_token is set when the credentials are accepted.
 */
public class LoginResponse extends BaseDarioServerResponse {
    public String access_token;
}
