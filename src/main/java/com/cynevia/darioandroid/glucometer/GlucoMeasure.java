/*
 * Stores one glucose reading (timestamp, result, strip type, current, temperature, extended flag)
 * and classifies it against limits. GlucoMeasure is filled through its setters, and
 * Limits.getMeasurementStatus then sorts it into one MeasureStatus. The temperature check comes
 * first, then the check-strip band, then the normal range. Range values inside Limits are held in
 * mg/dL; the float constructor converts from mmol/L first.
 */
package com.cynevia.darioandroid.glucometer;

public class GlucoMeasure implements Cloneable {

	/**
	 * Multiplying mg/dL by this gives mmol/L, e.g. 90 mg/dL becomes 5.0; dividing by it goes the
	 * other way.
	 */
	public static final float MGDL2MMOL = 1f/18f;
	
	/**
	 * Defaults give an empty measure: time 0, result 0, type NONE and extended off.
	 */
	private long time = 0;
	private int result = 0;
	private MeasureType type = MeasureType.NONE;
	private float current = 0;
	private float temperature = 0;
	private boolean extendedMeasurmentFlag = false;
	
	public static enum MeasureType {NONE, CHECK_STRIP, FRESH_STRIP}
	
	public static enum MeasureStatus {VALID, CHECK_OK, CHECK_ERROR, LOW, HIGH, INVALID_TEMPERATURE}
	
	public GlucoMeasure(MeasureType type, long time, int result, float current, float temperature) {
		this.time = time;
		this.type = type;
		this.result = result;
		this.current = current;
		this.temperature = temperature;
	}
	
	public GlucoMeasure(MeasureType type) {
		// Timestamps with the current wall-clock milliseconds and starts the result at 0.
		this(type, System.currentTimeMillis(), 0);
	}
	
	public GlucoMeasure(MeasureType type, long time, int result) {
		this(type, time, result, 0, 0);
	}
	
	public void setResult(int result) {
		this.result = result;
	}
	
	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}
	
	public void setCurrent(float current) {
		this.current = current;
	}
	
	public void setExtended(boolean b) {
		extendedMeasurmentFlag = b;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public void setType(MeasureType type) {
		this.type = type;
	}
	
	public int getResult() {
		return result;
	}
	
	public float getTemperature() {
		return temperature;
	}
	
	public float getCurrent() {
		return current;
	}
	
	public boolean getExtended() {
		return extendedMeasurmentFlag;
	}
	
	public long getTime() {
		return time;
	}
	
	public MeasureType getType() {
		return type;
	}
	
	@Override
	public GlucoMeasure clone() {
		try {
			// A shallow copy suffices because all fields are primitives or enum constants.
			return (GlucoMeasure)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError();
		}
	}
	
	/**
	 * Immutable thresholds used to classify a GlucoMeasure; a custom range keeps the check-strip
	 * and temperature values of Default.
	 */
	public static class Limits {
		/**
		 * Built through the private constructor, which does not read Default, so the public
		 * constructors below can copy from it safely.
		 */
		public static final Limits Default = new Limits(10, 600, 106, 0.05f, 10, 45);
		//Values should be in mgDl
		public final int MEASUREMENT_RANGE_LOW;
		public final int MEASUREMENT_RANGE_HIGH;
		public final int CHECK_STRIP_MEASUREMENT_TARGET;
		public final float CHECK_STRIP_MEASUREMENT_ERROR;
		public final float TEMPERATURE_RANGE_LOW;
		public final float TEMPERATURE_RANGE_HIGH;
		
		private Limits(int rl, int rh, int cst, float cse, float trl, float trh) {
			this.MEASUREMENT_RANGE_LOW = rl;
			this.MEASUREMENT_RANGE_HIGH = rh;
			this.CHECK_STRIP_MEASUREMENT_TARGET = cst;
			this.CHECK_STRIP_MEASUREMENT_ERROR = cse;
			this.TEMPERATURE_RANGE_LOW = trl;
			this.TEMPERATURE_RANGE_HIGH = trh;
		}
		
		//Values should be in mgDl
		public Limits(int MEASUREMENT_RANGE_LOW, int MEASUREMENT_RANGE_HIGH) {
			// Only the measurement range comes from the arguments; the other four values are taken
			// from Default.
			this.MEASUREMENT_RANGE_LOW = MEASUREMENT_RANGE_LOW;
			this.MEASUREMENT_RANGE_HIGH = MEASUREMENT_RANGE_HIGH;
			
			this.CHECK_STRIP_MEASUREMENT_TARGET = Default.CHECK_STRIP_MEASUREMENT_TARGET;
			this.CHECK_STRIP_MEASUREMENT_ERROR = Default.CHECK_STRIP_MEASUREMENT_ERROR;
			this.TEMPERATURE_RANGE_LOW = Default.TEMPERATURE_RANGE_LOW;
			this.TEMPERATURE_RANGE_HIGH = Default.TEMPERATURE_RANGE_HIGH;
		}
		
		public Limits(float MEASUREMENT_RANGE_LOW, float MEASUREMENT_RANGE_HIGH) {
			// Arguments are in mmol/L and are rounded to whole mg/dL, e.g. 3.9 / (1/18) = 70.2
			// becomes 70.
			this.MEASUREMENT_RANGE_LOW = Math.round(MEASUREMENT_RANGE_LOW/GlucoMeasure.MGDL2MMOL);
			this.MEASUREMENT_RANGE_HIGH = Math.round(MEASUREMENT_RANGE_HIGH/GlucoMeasure.MGDL2MMOL);
			
			this.CHECK_STRIP_MEASUREMENT_TARGET = Default.CHECK_STRIP_MEASUREMENT_TARGET;
			this.CHECK_STRIP_MEASUREMENT_ERROR = Default.CHECK_STRIP_MEASUREMENT_ERROR;
			this.TEMPERATURE_RANGE_LOW = Default.TEMPERATURE_RANGE_LOW;
			this.TEMPERATURE_RANGE_HIGH = Default.TEMPERATURE_RANGE_HIGH;
		}
		
		public MeasureStatus getMeasurementStatus(GlucoMeasure measure) {
			// The result is compared as a float against the integer bounds below.
			float result = measure.getResult();
			float temperature = measure.getTemperature();
			
			// The temperature rule is applied only to extended measurements, and it overrides the
			// strip type: an extended check strip at 50 degrees with Default limits reports
			// INVALID_TEMPERATURE.
			if(measure.extendedMeasurmentFlag && (temperature < this.TEMPERATURE_RANGE_LOW || temperature > this.TEMPERATURE_RANGE_HIGH)) {
				return MeasureStatus.INVALID_TEMPERATURE;
			} else if(measure.getType() == MeasureType.CHECK_STRIP) {
				// The band is truncated to ints; with Default, 106*0.95 = 100.7 gives 100 and
				// 106*1.05 = 111.3 gives 111, so results 100..111 are CHECK_OK.
				int low = (int)(this.CHECK_STRIP_MEASUREMENT_TARGET * (1 - this.CHECK_STRIP_MEASUREMENT_ERROR));
				int high = (int)(this.CHECK_STRIP_MEASUREMENT_TARGET * (1 + this.CHECK_STRIP_MEASUREMENT_ERROR));
				if(result < low || result > high) {
					return MeasureStatus.CHECK_ERROR;
				} else {
					return MeasureStatus.CHECK_OK;
				}
			} else {
				// Both NONE and FRESH_STRIP land here; the bounds are inclusive, so with Default
				// limits 10 and 600 are VALID.
				int low = this.MEASUREMENT_RANGE_LOW;
				int high = this.MEASUREMENT_RANGE_HIGH;
				if(result < low) {
					return MeasureStatus.LOW;
				} else if(result > high) {
					return MeasureStatus.HIGH;
				} else {
					return MeasureStatus.VALID;
				}
			}
		}
	}
}
