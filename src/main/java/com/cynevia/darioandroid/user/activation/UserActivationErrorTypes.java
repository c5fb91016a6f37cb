package com.cynevia.darioandroid.user.activation;

/**
 * Reasons an activation can fail. They are carried as the optional error of a
 * UserActivationResponse.
 */
public enum UserActivationErrorTypes {
    /**
     * no network available for user to connect and accept the EULA via the app, in order to activate
     */
    NETWORK_UNAVAILABLE,
    /**
     * cant determain which region belongs to the user (no region was recived from the backend
     * no country was provided from the phone and the user didn't enter his region manually etc..)
     */
    PROBLEM_WITH_REGION_VALIDATION,
    /**
     * server returned an error when user tried to activate his account
     */
    SERVER_RESPONSE_ERROR,
    /**
     * when first connecting to meter, if no serial or tx is wrong, times out
     */
    WRONG_SERIAL_FROM_METER,
    /**
     * timeout
     */
    TIMEOUT,
    /**
     * general of some kind
     */
    GENERAL_ERROR,
}
