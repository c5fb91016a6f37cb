/*
 * Enum states that decide whether an encoded meter serial is confirmed by a repeat reading. INIT
 * saves the first serial. WAIT_FOR_VERIFICATION approves on a matching reading, or rejects once
 * target mismatches have built up. The two end states go back to INIT on the next reading. The
 * saved serial, the counter and the target are static, so all managers share one round's data.
 */
package com.cynevia.darioandroid.glucometer.verification;

enum SerialGlucoVerifierState implements ISerialGlucoVerifierState {
    INIT {
        @Override
        public void approveEncodedMeterSerial(long encodedMeterSerial, ISerialVerificationManager manager) {
            // A target below 1 approves on the first reading without any comparison.
            if(target < 1){
                manager.setState(APPROVED);
            }
            else {
                mSavedSerial = encodedMeterSerial;
                counter = 0;
                manager.setState(WAIT_FOR_VERIFICATION);
            }
        }
    },
    WAIT_FOR_VERIFICATION {
        @Override
        public void approveEncodedMeterSerial(long encodedMeterSerial, ISerialVerificationManager manager) {
            counter++;
            if (encodedMeterSerial == mSavedSerial) {
                counter = 0;
                manager.setState(APPROVED);
            } else if (counter == target) {
                counter = 0;
                manager.setState(NOT_APPROVED);
            } else
                mSavedSerial = encodedMeterSerial;
        }
    },
    APPROVED {
        @Override
        public void approveEncodedMeterSerial(long encodedMeterSerial, ISerialVerificationManager manager) {
            manager.setState(INIT);
        }
    },
    NOT_APPROVED {
        @Override
        public void approveEncodedMeterSerial(long encodedMeterSerial, ISerialVerificationManager manager) {
            manager.setState(INIT);
        }
    };

    private static final String TAG = "GlucoVerifierState";

    private static int target = ISerialVerificationManager.NUM_OF_TIMES_TO_CHECK;
    private static Long mSavedSerial = null;
    // Reset to 0 on entry from INIT and on both exits so each round starts counting afresh.
    private static int counter = 0;
    abstract public void approveEncodedMeterSerial(long encodedMeterSerial, ISerialVerificationManager manager);

    @Override
    public void setNumberOfTimesToVerify(int target) {
        // Writes the shared static field, so a call on any state changes the target for every
        // state and manager.
        SerialGlucoVerifierState.target = target;
    }
}
