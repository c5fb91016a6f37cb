/*
 * Drives the state enum one reading at a time: it returns true on approval and calls the error
 * callback on rejection. After either outcome it resets to INIT itself, so unless setState is
 * called directly, each reading starts from INIT or WAIT_FOR_VERIFICATION.
 */
package com.cynevia.darioandroid.glucometer.verification;

import android.annotation.SuppressLint;

import timber.log.Timber;

public class SerialGlucoVerifierStateManager implements  ISerialGlucoVerifier, ISerialVerificationManager {


    private static final String TAG = "SerialGlucoVerifierStateManager";
    ISerialGlucoVerifierState state;

    public SerialGlucoVerifierStateManager(){
        state = SerialGlucoVerifierState.INIT;
        // Writes the shared static target, so creating a manager undoes any target set earlier.
        state.setNumberOfTimesToVerify(ISerialVerificationManager.NUM_OF_TIMES_TO_CHECK);
    }
    @SuppressLint("BinaryOperationInTimber")
    @Override
    public boolean approveEncodedMeterSerial(long encodedMeterSerial,SerialGlucoVerificationErrorCallback onFailCallback) {
        Timber.d("from state "+ state);
        state.approveEncodedMeterSerial(encodedMeterSerial, this);
        Timber.d("to state "+ state);
        if (state == SerialGlucoVerifierState.APPROVED){
            resetState();
            return  true;
        }
        else if(state== SerialGlucoVerifierState.NOT_APPROVED){
            resetState();
            // The reset comes before the callback, so a callback that uses this verifier finds it
            // in INIT.
            onFailCallback.onError();
        }

        return false;
    }

    @Override
    public void  setNumberOfTimesToVerify(int target){
        state.setNumberOfTimesToVerify(target);
    }


    private void resetState() {
        state = SerialGlucoVerifierState.INIT;
    }

    @Override
    public void setState(SerialGlucoVerifierState state) {
        this.state = state;
    }
}
