/*
 * Public entry for confirming an encoded meter serial through repeated matching readings.
 */
package com.cynevia.darioandroid.glucometer.verification;

public interface ISerialGlucoVerifier {
    void setNumberOfTimesToVerify(int target);
    boolean approveEncodedMeterSerial(long serial, SerialGlucoVerificationErrorCallback onFailCallback);

}
