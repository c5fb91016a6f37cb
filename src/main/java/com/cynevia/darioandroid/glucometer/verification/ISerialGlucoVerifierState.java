/*
 * One step of the verification machine; a state advances by handing the manager its successor.
 */
package com.cynevia.darioandroid.glucometer.verification;

interface ISerialGlucoVerifierState {
   void approveEncodedMeterSerial(long encodedMeterSerial, ISerialVerificationManager manager);
   void setNumberOfTimesToVerify(int target);

 }
