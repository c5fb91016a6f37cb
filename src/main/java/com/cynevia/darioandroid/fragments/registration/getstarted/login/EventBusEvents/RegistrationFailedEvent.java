/*
 * Immutable message that holds one ERROR_TYPE categorising a registration failure. The category is
 * fixed at construction and read from a public field.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents;

public class RegistrationFailedEvent {

    public final ERROR_TYPE failureError;

    public RegistrationFailedEvent(ERROR_TYPE failureError) {
        this.failureError = failureError;
    }

    public enum ERROR_TYPE {
        USER_EXIST,
        NO_INTERNET_CONNECTION,
        CONFIRMATION_CODE_RETREIVAL_ERROR,
        HIDE_POPUP,
        UNKNOWN
    }
}
