/*
 * Step collector whose instances only log completions and failures under the StepsCollector tag.
 * storeSteps compares the saved since-boot counter with the counter it last recorded. It logs the
 * difference as new steps at most once a minute, passes it to wakeup handling and sends it to the
 * tracker. getSensorManager returns the sensor manager only when the device offers a step counter.
 */
package com.lorvivel.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Build;

import com.lorvivel.android.utils.Logger;

/**
 * start and stop do nothing here. The logic is in the static helpers storeSteps and
 * getSensorManager.
 */
public class StepsCollector extends DataCollector {
	
	protected Context appContext;
	
	public StepsCollector(Context context){
		this.appContext = context.getApplicationContext();
	}
	
	@Override
	public boolean start() {
		return false;
	}
	
	@Override
	public void stop() {
	
	}
	
	@Override
	public final void onCompleted() {
		super.onCompleted();
		Logger.log(appContext, Logger.Level.VERBOSE, Logger.Category.DATA, Logger.Type.SCAN, "StepsCollector", "onDataCollected", "Scan completed successfully");
	}
	
	@Override
	public final void onFailed(int error, String message) {
		super.onFailed(error, message);
		Logger.log(appContext, Logger.Level.ERROR, Logger.Category.DATA, Logger.Type.SCAN, "StepsCollector", "onDataCollectionFailed", "code: " + error + " error: " + message);
	}
	
	@SuppressLint("ApplySharedPref")
	public static void storeSteps(Context context) {
		Context appContext = context.getApplicationContext();
		SharedPreferences stepsPrefs = appContext.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE);
		long currentTime = System.currentTimeMillis();
		long lastStoringTime = stepsPrefs.getLong("KEY_LAST_STEPS_STORING_TIME", 0);
		// The gate opens when at least a minute has passed since the last stored delta, and the
		// stored time of 0 on a first run always lets the call through.
		if(currentTime - lastStoringTime >= 60000L) {
			int lastStepsCount = stepsPrefs.getInt("KEY_STEPS_SINCE_BOOT", 0);
			// get last counter we stored, or set it to current (no steps) if it's the first time
			int lastStoredCounter = stepsPrefs.getInt("KEY_LAST_STEPS_COUNTER_STORED", lastStepsCount);
			// calculate the difference
			int stepsCount = lastStepsCount - lastStoredCounter;
			// store so we won't store the same steps count again
			stepsPrefs.edit().putInt("KEY_LAST_STEPS_COUNTER_STORED", lastStepsCount).commit();
			// A delta is logged only when an earlier counter existed and the count rose, for
			// example 1200 then 1250 gives 50 steps. A smaller counter gives a negative delta,
			// which is skipped, but the new counter is still saved above so counting restarts from
			// it.
			if(lastStoredCounter != 0 && stepsCount > 0) {
				stepsPrefs.edit().putLong("KEY_LAST_STEPS_STORING_TIME", currentTime).commit();
				// round time to minute
				long now = roundToMinute(currentTime);
				
				StepsLogTable.getInstance().logSteps(appContext, now, stepsCount, 0);
				
				ContextWakeup.getInstance().onStepsUpdated(appContext, stepsCount);
				
				// With no earlier store time, the tracker range starts one minute back. For
				// example, at 125000 ms it starts at 65000, which rounds to 60000, and ends at
				// 120000.
				lastStoringTime = lastStoringTime == 0 ? currentTime - 60000L : lastStoringTime;
				
				// Update tracker channel data
				Tracker.getInstance(appContext.getApplicationContext())
						.updateMobileStepsChannelData(roundToMinute(lastStoringTime), now, stepsCount);
			}
		}
	}
	
	private static long roundToMinute(long timestampMs) {
		// Integer division drops the part below a minute, so 125000 ms becomes 120000.
		return timestampMs / 60000 * 60000;
	}
	
	@SuppressWarnings("ConstantConditions")
	protected static SensorManager getSensorManager(Context context) {
		// Returns null when the sensor service is missing, when the API level is below 19 or when
		// the step counter feature is absent.
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			if (Build.VERSION.SDK_INT >= 19 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER))
				return sensorManager;
			else
				return null;
		}
		return null;
	}
}
