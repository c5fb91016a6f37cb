/*
 * Names HTTP status codes by meaning, and getErrorCode returns the number, such as 401 for
 * UNAUTHORIZED.
 */
package com.cynevia.darioandroid.communication.errorCodes;

public enum HTTP_ERROR_CODE {
    UNAUTHORIZED(401);

    private final int errorCode;

    HTTP_ERROR_CODE(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
