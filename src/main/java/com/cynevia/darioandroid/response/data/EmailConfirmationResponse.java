package com.cynevia.darioandroid.response.data;

import com.cynevia.darioandroid.communication.BaseDarioServerResponse;

/**
 * Reply of a confirmation-code request: the code sent to the user's email or phone.
 */
public class EmailConfirmationResponse extends BaseDarioServerResponse {
    private String code;

    /**
     * A failed request: no status, and the message as the error's description.
     */
    public EmailConfirmationResponse(String errorMessage) {
        status = 0;
        error = new ErrorResponseComponent();
        error.description = errorMessage;
    }

    public String getCode() {
        return code;
    }
}
