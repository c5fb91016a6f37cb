/*
 * Lets states replace the current state; holds the default target of 2.
 */
package com.cynevia.darioandroid.glucometer.verification;

public interface ISerialVerificationManager {
     int NUM_OF_TIMES_TO_CHECK = 2;

     void  setState(SerialGlucoVerifierState state);
}
