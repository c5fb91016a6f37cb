package com.cynevia.darioandroid.response.data;

import com.cynevia.darioandroid.communication.BaseDarioServerResponse;

/**
 * Reply of a registration: the user secret and the id of the user's first offline session.
 */
public class RegistrationResponse extends BaseDarioServerResponse {
    public String secret;
    public String offline_session_id;
}
