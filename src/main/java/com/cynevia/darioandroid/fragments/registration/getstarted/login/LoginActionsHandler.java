/*
 * Callbacks for registering, logging in and learning whether the entered registration details
 * currently allow registration.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login;

public interface LoginActionsHandler {

    void register();

    void login();

    void onRegistrationInfoUpdate(boolean isRegistrationAllowed);

}
