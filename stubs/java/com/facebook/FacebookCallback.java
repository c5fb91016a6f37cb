/*
 * Stand-in for com.facebook.FacebookCallback (the Facebook SDK, a sign-in service that is not
 * rebuilt here): the outcome of a login.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
