package com.belnovel.mobile.ble.exceptions;

/**
 * The peripheral dropped the connection after the verification code was written, so it did not
 * accept the code.
 */
public class WelchAllynVerificationFailedException extends Exception {

    public WelchAllynVerificationFailedException() {
        super("Verification code not accepted by the peripheral");
    }
}
