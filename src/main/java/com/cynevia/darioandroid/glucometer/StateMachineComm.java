/*
 * Defines the driver's state codes, result and error codes, and two fixed tables that StateMachine
 * reads. One table lists the legal next states for each DriverState. The other gives each state a
 * timeout in milliseconds, the state to report when it expires, and a code. Both maps are built
 * once in static blocks and wrapped as unmodifiable, so they cannot be changed at runtime.
 */
package com.cynevia.darioandroid.glucometer;

import android.annotation.SuppressLint;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public final class StateMachineComm {
	
	public static final int    SM_TIME_OUT                   = 0x00001000;
	public static final int    CODE_TIMEOUT                  = 0x000000B0;
	public static final int    CODE_TIMEOUT_UNKNOWN_DEVICE   = 0x000000B1;
	public static final int    CODE_TIMEOUT_CONNECTION_ERROR = 0x000000B2;
	public static final int    CODE_TIMEOUT_MEASURE_ERROR    = 0x000000B3;
	public static final int    CODE_TIMEOUT_CHECKSTRIP_ERROR = 0x000000B4;

	public static final int    CODE_STRIP_INCOMPATIBLE       = 0x00000041;
	public static final int    CODE_STRIP_INSUFFICIENT_BLOOD = 0x00000042;
	public static final int    CODE_STRIP_INCORRECT_INSERTION= 0x00000043;
	public static final int    CODE_ERROR_NACK               = 0x000000A1;
	public static final int    CODE_ERROR_FSK                = 0x000000A2;
	public static final int    CODE_ERROR_NO_AUDIO           = 0x000000A3;
	/**
	 * As an int this is -111, i.e. the byte 0x91 sign-extended to 32 bits; the line below is the
	 * byte 0x90 extended the same way.
	 */
	public static final int    CODE_ERROR_TEMPERATURE_OUT_OF_RANGE = 0xFFFFFF91;
	public static final int    CODE_ERROR_SELF_TEST_FAILED   = 0xFFFFFF90;
	public static final int    DRIVER_STATE                  = 0x00003100;

	/**
	 * Each state carries a one-byte value; getState maps a value back to its state.
	 */
	public static enum DriverState {
		NONE               ((byte)0x00),
		INIT               ((byte)0xF0),
		SHUTDOWN           ((byte)0xF1),
		DISCONNECTED       ((byte)0xF2),
		JCK_CONNECTED      ((byte)0xF3),
		FSK_CONNECTED      ((byte)0xF4),
		CONNECT            ((byte)0x01),
		DEVICE_INFO        ((byte)0x02),
		PWR_ADJUST         ((byte)0x10),
		PWR_ADJUST_OK      ((byte)0x11),
		BATTERY_DATA       ((byte)0x12),
		NO_STRIP           ((byte)0x04),
		CLEAN_STRIP        ((byte)0x05),
		BAD_STRIP          ((byte)0x07),
		CHECK_STRIP        ((byte)0x09),
		MEASURING          ((byte)0x08),
		RESULT             ((byte)0x20),
		TEST_DATA          ((byte)0x60);
		
		private byte value;
		
		private DriverState(byte value){
			this.value = value;
		}
		
		public byte getValue(){
			return this.value;
		}
		
		/**
		 * getValue() is sign-extended before comparing, so bytes above 0x7F match only negative
		 * ints: getState(-16) returns INIT, while getState(240) finds nothing and falls back to
		 * NONE.
		 */
		public static DriverState getState(int value){
			for(DriverState s : DriverState.values()){
				if(s.getValue() == value) return s;
			}
			return NONE;
		}
	}
	
	/**
	 * Maps each state to the states it may move to next; a state with no key, such as NONE, has no
	 * exits.
	 */
	public static final Map<DriverState, DriverState[]> mStateTransitionMap;
	
    static {
		// Each entry listed below allows DISCONNECTED and SHUTDOWN, so a link loss or shutdown is
		// accepted from any mapped state.
		Map<DriverState, DriverState[]> aMap = new HashMap<>();
		
		// first connection
		aMap.put(DriverState.INIT, new DriverState[]{
		    DriverState.DISCONNECTED, DriverState.SHUTDOWN,
		    DriverState.JCK_CONNECTED, DriverState.CONNECT
		});

		// if shutdown occures from some state
		aMap.put(DriverState.SHUTDOWN, new DriverState[]{
				DriverState.DISCONNECTED, DriverState.SHUTDOWN
		});

		// if disconnected occures from some state
		aMap.put(DriverState.DISCONNECTED, new DriverState[]{
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
				DriverState.JCK_CONNECTED, DriverState.CONNECT
		});

		aMap.put(DriverState.JCK_CONNECTED, new DriverState[]{
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
		    	DriverState.FSK_CONNECTED,
		    	DriverState.CONNECT, DriverState.PWR_ADJUST
		});

		aMap.put(DriverState.FSK_CONNECTED, new DriverState[]{
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
				DriverState.JCK_CONNECTED,
		    	DriverState.CONNECT, DriverState.PWR_ADJUST
		});
		
		aMap.put(DriverState.CONNECT, new DriverState[]{
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
				DriverState.DEVICE_INFO, DriverState.PWR_ADJUST
		});
		
		aMap.put(DriverState.DEVICE_INFO, new DriverState[]{
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
				DriverState.CONNECT, DriverState.NO_STRIP, DriverState.CLEAN_STRIP,
				DriverState.BAD_STRIP, DriverState.CHECK_STRIP, DriverState.PWR_ADJUST,
				DriverState.BATTERY_DATA
		});
		
		aMap.put(DriverState.PWR_ADJUST, new DriverState[]{
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
				DriverState.FSK_CONNECTED, DriverState.CONNECT,
		    	DriverState.NO_STRIP, DriverState.CLEAN_STRIP, DriverState.BAD_STRIP,
		    	DriverState.CHECK_STRIP, DriverState.PWR_ADJUST, DriverState.PWR_ADJUST_OK
		});
		
		aMap.put(DriverState.PWR_ADJUST_OK, new DriverState[]{
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
		    	DriverState.CONNECT,
		    	DriverState.NO_STRIP, DriverState.CLEAN_STRIP, DriverState.BAD_STRIP,
		    	DriverState.CHECK_STRIP
		});

		aMap.put(DriverState.BATTERY_DATA, new DriverState[]{
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
				DriverState.CONNECT,
				DriverState.NO_STRIP, DriverState.CLEAN_STRIP, DriverState.BAD_STRIP,
				DriverState.CHECK_STRIP
		});
		
		aMap.put(DriverState.NO_STRIP, new DriverState[]{
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
				DriverState.CONNECT, DriverState.CLEAN_STRIP, DriverState.BAD_STRIP,
				DriverState.CHECK_STRIP, DriverState.TEST_DATA, DriverState.BATTERY_DATA
		});

		// CLEAN_STRIP is the only way into MEASURING.
		aMap.put(DriverState.CLEAN_STRIP, new DriverState[] {
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
				DriverState.CONNECT, DriverState.NO_STRIP, DriverState.BAD_STRIP,
				DriverState.MEASURING, DriverState.TEST_DATA, DriverState.BATTERY_DATA
		});
		
		// Once in TEST_DATA, the only moves are staying put, disconnecting or shutting down.
		aMap.put(DriverState.TEST_DATA, new DriverState[] {
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
				DriverState.TEST_DATA
		});

		aMap.put(DriverState.BAD_STRIP, new DriverState[] {
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
				DriverState.CONNECT, DriverState.NO_STRIP, DriverState.TEST_DATA,
					DriverState.BATTERY_DATA
		});

		// A check strip goes straight to RESULT without passing through MEASURING.
		aMap.put(DriverState.CHECK_STRIP, new DriverState[] {
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
				DriverState.CONNECT, DriverState.NO_STRIP, DriverState.RESULT,
					DriverState.BATTERY_DATA
		});

		aMap.put(DriverState.MEASURING, new DriverState[] {
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
				DriverState.CONNECT, DriverState.NO_STRIP, DriverState.RESULT
		});
		
		// RESULT is reached only from CHECK_STRIP or MEASURING, and it leads back to NO_STRIP or
		// to a reconnect.
		aMap.put(DriverState.RESULT, new DriverState[] {
				DriverState.DISCONNECTED, DriverState.SHUTDOWN,
				DriverState.CONNECT, DriverState.NO_STRIP
		});
		
		mStateTransitionMap = Collections.unmodifiableMap(aMap);
	}
	
	/**
	 * Per-state timeout configuration read by StateMachine; a time of 0 means no timer is started.
	 */
	public static final Map<DriverState, Timeout> mStateTimeoutMap;

    /**
     * Holds the delay in milliseconds, the state reported to the listener on expiry, and a
     * one-byte code.
     */
    public static class Timeout {
    	
    	private int time;
    	private DriverState nextState;
    	private byte code;

    	public Timeout(int time, DriverState nextState, byte code) {
    		this.time = time;
    		this.nextState = nextState;
    		this.code = code;
    	}

    	public int getTime() {
    		return this.time;
    	}

    	public DriverState getNextState() {
    		return this.nextState;
    	}
    	
    	/**
    	 * Signed byte: 0xB2 reads back as -78, so compare it with the int CODE_TIMEOUT_* constants
    	 * after masking with 0xFF.
    	 */
    	public byte getStateCode() {
    		return this.code;
    	}
    }
	
    static {
		// Only six states get a real timer here (JCK_CONNECTED, FSK_CONNECTED, CONNECT,
		// DEVICE_INFO, CHECK_STRIP, MEASURING), each 100000 ms (100 s), and each one reports
		// SHUTDOWN.
		Map<DriverState, Timeout> aMap = new HashMap<>();
		
		// first connection
    	aMap.put(DriverState.INIT,
		    new Timeout(0, DriverState.DISCONNECTED, (byte) 0x00));

		aMap.put(DriverState.SHUTDOWN, new Timeout(
				0, DriverState.SHUTDOWN, (byte) 0x00));

		// 0xB1 has the same value as CODE_TIMEOUT_UNKNOWN_DEVICE; 0xB2 in the entries below
		// matches CODE_TIMEOUT_CONNECTION_ERROR.
		aMap.put(DriverState.JCK_CONNECTED, new Timeout(
				100000, DriverState.SHUTDOWN, (byte) 0xB1));

		aMap.put(DriverState.FSK_CONNECTED, new Timeout(
				100000, DriverState.SHUTDOWN, (byte) 0xB2));

		aMap.put(DriverState.DISCONNECTED, new Timeout(
				0, DriverState.DISCONNECTED, (byte) 0x00));

		aMap.put(DriverState.CONNECT, new Timeout(
				100000, DriverState.SHUTDOWN, (byte) 0xB2));
		
		aMap.put(DriverState.DEVICE_INFO, new Timeout(
				100000, DriverState.SHUTDOWN, (byte) 0xB2));
		
		// These entries still carry a next state and a code, but with time 0 resetTimeoutTimer
		// never schedules them.
		aMap.put(DriverState.BATTERY_DATA, new Timeout(
				0, DriverState.SHUTDOWN, (byte) 0xB2));
		
		aMap.put(DriverState.PWR_ADJUST, new Timeout(
				0, DriverState.SHUTDOWN, (byte) 0xB2));
		
		aMap.put(DriverState.PWR_ADJUST_OK, new Timeout(
				0, DriverState.SHUTDOWN, (byte) 0xB2));

		aMap.put(DriverState.NO_STRIP, new Timeout(
				0, DriverState.SHUTDOWN, (byte) 0x00));
		
		aMap.put(DriverState.TEST_DATA, new Timeout(
				0, DriverState.SHUTDOWN, (byte) 0x00));
		
		aMap.put(DriverState.CLEAN_STRIP, new Timeout(
				0, DriverState.SHUTDOWN, (byte) 0x00));
		
		aMap.put(DriverState.BAD_STRIP, new Timeout(
				0, DriverState.SHUTDOWN, (byte) 0x00));
		
		// The code matches CODE_TIMEOUT_CHECKSTRIP_ERROR; MEASURING below uses
		// CODE_TIMEOUT_MEASURE_ERROR.
		aMap.put(DriverState.CHECK_STRIP, new Timeout(
				100000, DriverState.SHUTDOWN, (byte) 0xB4));
		
		aMap.put(DriverState.MEASURING, new Timeout(
				100000, DriverState.SHUTDOWN, (byte) 0xB3));
		
		aMap.put(DriverState.RESULT, new Timeout(
				0, DriverState.SHUTDOWN, (byte) 0xB4));
		
		// Wrapping the map makes any later put throw instead of silently changing the timeouts.
		mStateTimeoutMap = Collections.unmodifiableMap(aMap);
	}
}
