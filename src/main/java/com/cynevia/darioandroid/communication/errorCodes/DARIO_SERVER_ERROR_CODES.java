/*
 * Names server error codes; each constant keeps its numeric code in a private field set by the
 * constructor.
 */
package com.cynevia.darioandroid.communication.errorCodes;

public enum DARIO_SERVER_ERROR_CODES {
    PERSONAL_INCORRECT_PASSWORD(6);

    private final int errorCode;

    DARIO_SERVER_ERROR_CODES(int errorCode) {
        this.errorCode = errorCode;
    }
}
