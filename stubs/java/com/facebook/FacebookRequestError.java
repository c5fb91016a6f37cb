/*
 * Stand-in for com.facebook.FacebookRequestError (the Facebook SDK, a sign-in service that is not
 * rebuilt here): why a Graph request (GraphRequest) was refused.
 */
package com.facebook;

public class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + errorMessage;
    }
}
