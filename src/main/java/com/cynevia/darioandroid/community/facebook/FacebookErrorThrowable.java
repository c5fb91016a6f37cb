/*
 * Carries a Graph request error as a Throwable so it can pass through a Single's error channel.
 */
package com.cynevia.darioandroid.community.facebook;

import com.facebook.FacebookRequestError;

class FacebookErrorThrowable extends Throwable {
    private FacebookRequestError error;

    FacebookErrorThrowable(FacebookRequestError error) {
        this.error = error;
    }

    FacebookRequestError getFacebookRequestError() {
        return error;
    }
}
