/*
 * Called by the verifier when a round ends without a match.
 */
package com.cynevia.darioandroid.glucometer.verification;

public interface SerialGlucoVerificationErrorCallback {
    void onError();
}
