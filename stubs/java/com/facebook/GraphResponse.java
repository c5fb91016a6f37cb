/*
 * Stand-in for com.facebook.GraphResponse (the Facebook SDK, a sign-in service that is not rebuilt
 * here): the answer of a Graph request (GraphRequest), with its error when it was refused.
 */
package com.facebook;

public class GraphResponse {

    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
