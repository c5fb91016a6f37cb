/*
 * Tracks the driver's current state, accepts only transitions listed in StateMachineComm's
 * transition table, and runs a per-state timeout. Each accepted setState restarts the timer using
 * the new state's entry in the timeout table. When the timer fires, the callback reports the
 * current state, the configured next state and a code to the listener. The listener decides what
 * happens next; the machine itself does not move to the next state.
 */
package com.cynevia.darioandroid.glucometer;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.util.Map;

import timber.log.Timber;

public class StateMachine {

    public static final Map<StateMachineComm.DriverState, StateMachineComm.DriverState[]> mStateTransitionMap = StateMachineComm.mStateTransitionMap;
    public static final Map<StateMachineComm.DriverState, StateMachineComm.Timeout> mStateTimeoutMap = StateMachineComm.mStateTimeoutMap;

    /**
     * Volatile because the timeout task reads it when it runs on the handler's thread.
     */
    private volatile StateMachineComm.DriverState currState = StateMachineComm.DriverState.NONE;

    private StateMachineInterface mInterface;

    //timeout

    private Handler timerHandler;

    /**
     * Looks up the timeout entry for currState at the moment it fires, not when it was scheduled.
     */
    private Runnable mTimeoutTask = new Runnable() {
        @Override
        @SuppressLint("BinaryOperationInTimber")
        public void run() {
            // Clears any other queued copy so only one timeout report is produced.
            timerHandler.removeCallbacks(mTimeoutTask);
            if (mStateTimeoutMap.get(currState) == null) {
                return;
            }

            StateMachineComm.DriverState nextState = mStateTimeoutMap.get(currState).getNextState();
            byte code = mStateTimeoutMap.get(currState).getStateCode();

            Timber.w("SM Timeout; nextState=" + nextState);
            if (mInterface != null) {
                mInterface.ParseTimeout(currState, nextState, code);
            }
        }
    };

    public interface StateMachineInterface {
        abstract void ParseTimeout(StateMachineComm.DriverState currState, StateMachineComm.DriverState nextState, byte stateCode);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so construction must happen on a thread
     * that has one; the initial state's timer starts at once.
     */
    public StateMachine(StateMachineComm.DriverState initState, StateMachineInterface stateInterface) {
        this.currState = initState;
        timerHandler = new Handler();
        mInterface = stateInterface;
        resetTimeoutTimer(currState);
    }

    /**
     * A rejected transition leaves both the state and the running timer untouched; an accepted
     * one, including a self-transition such as SHUTDOWN to SHUTDOWN, restarts the timer.
     */
    public boolean setState(StateMachineComm.DriverState nextState) {
        if (validateTransition(currState, nextState)) {
            this.currState = nextState;
            resetTimeoutTimer(this.currState);
            return true;
        }
        return false;
    }

    public StateMachineComm.DriverState getState() {
        return this.currState;
    }

    public boolean validateTransition(StateMachineComm.DriverState nextState) {
        return validateTransition(currState, nextState);
    }

    /**
     * A state absent from the table, such as NONE, has no outgoing transitions, so every request
     * from it returns false.
     */
    @SuppressLint("BinaryOperationInTimber")
    public boolean validateTransition(StateMachineComm.DriverState currState, StateMachineComm.DriverState nextState) {
        if (mStateTransitionMap == null) {
            return false;
        }
        StateMachineComm.DriverState[] states = mStateTransitionMap.get(currState);
        if (states == null) {
            return false;
        }
        for (StateMachineComm.DriverState state : states) {
            if (nextState == state) {
                Timber.w("currState=" + currState
                        + "; nextState=" + nextState + "; VALID");
                return true;
            }
        }

        Timber.w("currState=" + currState
                + "; nextState=" + nextState + "; NOT VALID");
        return false;
    }

    public void resetTimeoutTimer(StateMachineComm.DriverState currState) {
        // States without a timeout entry keep whatever timer is already pending.
        if (mStateTimeoutMap.get(currState) == null) {
            return;
        }
        resetTimeoutTimer(mStateTimeoutMap.get(currState).getTime());
    }

    @SuppressLint("BinaryOperationInTimber")
    public void resetTimeoutTimer(int time) {
        timerHandler.removeCallbacks(mTimeoutTask);
        Timber.d("SM resetTimeoutTimer to " + time);
        // A time of 0 only cancels, so states configured with 0 run with no timeout.
        if (time == 0) return;
        timerHandler.postDelayed(mTimeoutTask, time);
    }

    public void setStateMachineInterface(StateMachineInterface stateInterface) {
        mInterface = stateInterface;
    }
}
