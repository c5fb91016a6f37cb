/*
 * Listens to the step counter for as long as the collector runs, and writes each reading, the
 * cumulative count since boot, to shared preferences before calling storeSteps. start registers
 * this object as the listener and reports a failure if no sensor manager exists or registration
 * fails. stop unregisters it and reports the cancel through onFailed.
 */
package com.lorvivel.sync;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class StepsForegroundCollector extends StepsCollector implements SensorEventListener
{

	private SharedPreferences prefs;
	/**
	 * Set only by start; while it is null, stop does nothing and reports nothing.
	 */
	private Sensor stepSensor;

	public StepsForegroundCollector(Context context)
	{
		super(context);
		this.prefs = appContext.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE);
	}

	@Override
	@TargetApi(19)
	public final boolean start()
	{
		SensorManager sensorManager = getSensorManager(appContext);

		if (sensorManager != null)
		{
			stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
			boolean foregroundStarted = sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
			if (!foregroundStarted)
			{
				onFailed(2097153, "Steps Sensor is not enabled.");
			}
			return foregroundStarted;

		}
		else
		{
			onFailed(2097153, "This device is not supporting Steps Sensor");
		}
		return false;
	}

	@Override
	public final void stop()
	{
		SensorManager sensorManager = getSensorManager(appContext);
		if (sensorManager != null && stepSensor != null)
		{
			sensorManager.unregisterListener(this, stepSensor);
			// A cancel is reported only when start ran with a sensor manager, which left
			// stepSensor set.
			onFailed(2097154, "Foreground Steps collection stopped/canceled");
		}

	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}


	@Override
	@SuppressLint("ApplySharedPref")
	public final void onSensorChanged(SensorEvent event)
	{
		float value = event.values[0];

		// commit writes synchronously, so the new count is stored before storeSteps runs.
		prefs.edit().putInt("KEY_STEPS_SINCE_BOOT", (int) value).commit();

		storeSteps(appContext);
	}
}
