/*
 * Holds one meter's identity (version, model, serial), its current driver state with a code and
 * payload, its latest measurement and its battery reading. Callers first push state changes
 * through setState, then build a measurement with newMeasure followed by the individual setters.
 * The measurement is only visible through getMeasure and its derived getters while the state is
 * RESULT. Identity is packed into one long by getEncodedGlucometerModelVersionSerial, and the
 * static extract methods unpack that long again. clone gives each copy its own GlucoMeasure.
 */
package com.cynevia.darioandroid.glucometer;

import java.util.HashMap;

public class DriverDevice implements Cloneable, GlucometerMetaDataHolderInterface{

	/**
	 * Identity triple; all three stay 0 under the one-argument constructors, which is what isEmpty
	 * detects.
	 */
	private int version;
	private int model;
	private int serial;
	
	/**
	 * State, code and payload are written together by the three-argument setState; each field is
	 * volatile on its own, not as a group.
	 */
	private volatile StateMachineComm.DriverState state;
	private volatile int stateCode;
	private volatile byte[] statePayload;

	
	/**
	 * Null until newMeasure is first called; the measurement setters below dereference it
	 * directly.
	 */
	private volatile GlucoMeasure measure;
	/**
	 * Boxed so it can stay null until setBatteryData runs; the event map and toString then carry
	 * null.
	 */
	private volatile Integer battery_data;

	/**
	 * Builds a flat property map for a battery event; glucometerID is the packed long, and
	 * batteryValue may be null.
	 */
	public HashMap<String, Object> getBatteryVoltageEventProperties(){
		HashMap<String, Object> props = new HashMap<String, Object>(6);
		props.put("version", version);
		props.put("model", model);
		props.put("serial", serial);
		props.put("batteryValue", battery_data);
		props.put("glucometerID", getEncodedGlucometerModelVersionSerial());
		props.put("type","batteryVoltageEvent");
		return props;
	}


	public DriverDevice() {
		// Starts in INIT with a zero identity, so isEmpty() returns true.
		this(StateMachineComm.DriverState.INIT);
	}
	
	public DriverDevice(StateMachineComm.DriverState state) {
		this.state = state;
	}
	
	public DriverDevice(int version, int model, int serial, StateMachineComm.DriverState state){
		this.version = version;
		this.model = model;
		this.serial = serial;
		this.state = state;
		this.stateCode = 0;
		this.statePayload = null;
	}
	
	public DriverDevice(int version, int model, int serial, StateMachineComm.DriverState state, int stateCode, byte[] payload){
		this.version = version;
		this.model = model;
		this.serial = serial;
		this.state = state;
		this.stateCode = stateCode;
		this.statePayload = payload;
	}
	
	public int getVersion(){
		return version;
	}
	
	public int getModel(){
		return model;
	}
	
	public int getSerial(){
		return serial;
	}
	
	public StateMachineComm.DriverState getState(){
		return state;
	}
	
	public int getStateCode(){
		return stateCode;
	}
		
	public byte[] getStatePayload(){
		return statePayload;
	}

	@Override
	public long getEncodedGlucometerModelVersionSerial(){
		// Serial takes bits 16 and up, model bits 8-15, version bits 0-7; e.g. serial 5, model 2,
		// version 1 gives 327680+512+1 = 328193 (0x50201).
		return ((long)serial << 16) + ((long)model << 8) + (long)version;
	}
	

	public void setState(StateMachineComm.DriverState state) {
		// Shorter overloads reset code to 0 and payload to null, so stale payloads never survive a
		// state change.
		setState(state, 0, null);
	}
	
	public void setState(StateMachineComm.DriverState state, int code) {
		setState(state, code, null);
	}
	
	public void setState(StateMachineComm.DriverState state, int code, byte[] payload) {
		this.state = state;
		this.stateCode = code;
		this.statePayload = payload;
	}
	
	public GlucoMeasure getMeasure() {
		// The measurement is exposed only in RESULT; in every other state callers get null even if
		// a measure object exists.
		if(this.state == StateMachineComm.DriverState.RESULT) {
			return measure;
		} else {
			return null;
		}
	}
	
	public float getMeasureTemperature() {
		GlucoMeasure m = getMeasure();
		// Returns -1 as the "no result" sentinel whenever getMeasure() is null; the other getters
		// use -1, false or NONE the same way.
		return (m != null) ? m.getTemperature() : -1;
	}
	
	public float getMeasureCurrent() {
		GlucoMeasure m = getMeasure();
		return (m != null) ? m.getCurrent() : -1;
	}
	
	public boolean isExtendedResult() {
		GlucoMeasure m = getMeasure();
		return (m != null) ? m.getExtended() : false;
	}
	
	public int getMeasureResult() {
		GlucoMeasure m = getMeasure();
		return (m != null) ? m.getResult() : -1;
	}
	
	public long getMeasureTime() {
		GlucoMeasure m = getMeasure();
		return (m != null) ? m.getTime() : -1;
	}
	
	public GlucoMeasure.MeasureType getMeasureType() {
		GlucoMeasure m = getMeasure();
		return (m != null) ? m.getType() : GlucoMeasure.MeasureType.NONE;
	}
	
	public void newMeasure(GlucoMeasure.MeasureType type) {
		// Replaces any earlier measurement; the new one is stamped with the current time and
		// result 0, and it must exist before setResult and the other setters are called.
		measure = new GlucoMeasure(type);
	}
	
	public void setResult(int result) {
		measure.setResult(result);
	}
	
	public void setTemperature(float temperature) {
		measure.setTemperature(temperature);
	}
	
	public void setCurrent(float current) {
		measure.setCurrent(current);
	}
	
	public void setExtended(boolean flag) {
		measure.setExtended(flag);
	}
	
	public void setBatteryData(int battery) {
		battery_data = battery;
	}

	public Integer getBatteryData() {
		return battery_data;
	}

	@Override
	public String toString() {
		// Fields are printed in hex; a battery value that was never set prints as "null".
		return String.format("GM [m:%x v:%x sn:%x bd:%x]",model, version, serial, battery_data);
	}
	
	@Override
	protected DriverDevice clone() {
		try {
			// super.clone copies fields shallowly, so statePayload's array is shared, while the
			// measurement is cloned below to keep copies independent.
			DriverDevice device = (DriverDevice)super.clone();
			
			if(this.measure != null) {
				device.measure = this.measure.clone();
			}

			return device;
		} catch (CloneNotSupportedException e) {
			// Cannot happen because this class implements Cloneable.
			throw new AssertionError();
		}
	}
	
	public boolean isEmpty() {
		return model==0 && serial==0 && version==0;
	}

	public static int extractModelFromEncodedNumber(long encodedModelVersionSerial){
		// Decoding only recovers the parts when model and version each fit in 0..255; e.g. 0x50201
		// & 0xFF00 = 0x200, shifted right 8 gives model 2.
		return (int)((encodedModelVersionSerial & 0xFF00L)>>8);
	}

	public static int extractSerialFromEncodedNumber(long encodedModelVersionSerial){
		// Clearing the low 16 bits and shifting gives serial; 0x50201 yields 5.
		return (int)((encodedModelVersionSerial & (~0xFFFFL))>>16);
	}

	public static int extractVersionFromEncodedNumber(long encodedModelVersionSerial){
		return (int)(encodedModelVersionSerial & 0x00FFL);
	}
}
