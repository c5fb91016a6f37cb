/*
 * Unit tests that step the verifier state enum directly and record each transition. They cover the
 * first reading, approval by an immediate or a delayed match, and rejection after two mismatches.
 * They also check that a new round through INIT forgets earlier mismatches.
 */
package com.cynevia.darioandroid.glucometer.verification;

import org.hamcrest.core.IsEqual;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SerialGlucoVerifierStateMachineTest {

    private static final long JUST_A_SERIAL = 123456L;
    SerialGlucoVerifierState lastState;
    /**
     * Only stores each requested state in lastState, so tests move the enum by hand without the
     * manager class's reset logic.
     */
    ISerialVerificationManager mockManager = new ISerialVerificationManager() {
        @Override
        public void setState(SerialGlucoVerifierState state) {
            lastState = state;
        }
    };

    @Before
    public void setUp() throws Exception {
        // Only the current state is reset. The static counter, saved serial and target carry over
        // between tests, and each test relies on INIT clearing the counter and saved serial on its
        // first reading.
        lastState = SerialGlucoVerifierState.INIT;
    }

    @Test
    public void stateInit() throws Exception{

       SerialGlucoVerifierState.INIT.approveEncodedMeterSerial(JUST_A_SERIAL,mockManager);
        Assert.assertThat(SerialGlucoVerifierState.WAIT_FOR_VERIFICATION,IsEqual.equalTo(lastState));
    }

    @Test
    public void stateWaitOnce() throws Exception  {

      // The first reading from INIT saves the serial. The identical second one approves, since the
      // target is at least 1.
      lastState.approveEncodedMeterSerial(JUST_A_SERIAL,mockManager);
        Assert.assertThat(SerialGlucoVerifierState.WAIT_FOR_VERIFICATION,IsEqual.equalTo(lastState));
       lastState.approveEncodedMeterSerial(JUST_A_SERIAL,mockManager);
        Assert.assertThat(SerialGlucoVerifierState.APPROVED,IsEqual.equalTo(lastState));
    }

    @Test
    public void stateWaitTwice() throws Exception  {

        lastState.approveEncodedMeterSerial(JUST_A_SERIAL,mockManager);
        Assert.assertThat(lastState, IsEqual.equalTo(SerialGlucoVerifierState.WAIT_FOR_VERIFICATION));
        // With target 2, the first mismatch only replaces the saved serial, so the next
        // JUST_A_SERIAL+1 matches it.
        lastState.approveEncodedMeterSerial(JUST_A_SERIAL+1,mockManager);
        Assert.assertThat(SerialGlucoVerifierState.WAIT_FOR_VERIFICATION,IsEqual.equalTo(lastState));
        lastState.approveEncodedMeterSerial(JUST_A_SERIAL+1,mockManager);
        Assert.assertThat(SerialGlucoVerifierState.APPROVED,IsEqual.equalTo(lastState));
    }

    @Test
    public void   stateNeverApproved() throws Exception{

        // Set explicitly because the static target carries over from earlier tests and managers.
        lastState.setNumberOfTimesToVerify(2);
       lastState.approveEncodedMeterSerial(JUST_A_SERIAL,mockManager);
        Assert.assertThat(lastState, IsEqual.equalTo(SerialGlucoVerifierState.WAIT_FOR_VERIFICATION));
       lastState.approveEncodedMeterSerial(JUST_A_SERIAL+1,mockManager);
        Assert.assertThat(SerialGlucoVerifierState.WAIT_FOR_VERIFICATION,IsEqual.equalTo(lastState));
       // The second mismatch brings the counter to the target of 2, giving NOT_APPROVED.
       lastState.approveEncodedMeterSerial(JUST_A_SERIAL+2,mockManager);
        Assert.assertThat(SerialGlucoVerifierState.NOT_APPROVED,IsEqual.equalTo(lastState));
    }

    @Test
    public void anAbandonedRoundDoesNotCountTowardsTheNext() throws Exception {
        lastState.setNumberOfTimesToVerify(2);
        // one mismatch, then the meter is gone: the next meter starts again from INIT
        lastState.approveEncodedMeterSerial(JUST_A_SERIAL, mockManager);
        lastState.approveEncodedMeterSerial(JUST_A_SERIAL + 1, mockManager);
        // A new round through INIT sets the counter to zero. Without that, the leftover count of 1
        // would reach 2 on the next mismatch and reject.
        lastState = SerialGlucoVerifierState.INIT;
        lastState.approveEncodedMeterSerial(JUST_A_SERIAL + 2, mockManager);
        // a single mismatch of the new round is still below the target of 2
        lastState.approveEncodedMeterSerial(JUST_A_SERIAL + 3, mockManager);
        // Counter is 1 here, below the target, so the round is still waiting.
        Assert.assertThat(lastState, IsEqual.equalTo(SerialGlucoVerifierState.WAIT_FOR_VERIFICATION));
    }

    @After
    public void tearDown() throws Exception {
     }
}
