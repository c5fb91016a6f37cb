/*
 * Reads the step counter in the background with a one-shot listener that keeps the first value as
 * steps since boot, calls storeSteps, and is removed after that event or after 500 ms.
 * Registration runs under a static lock and at most once per 20 seconds, using a timestamp in
 * shared preferences. When the process id differs from the stored one, a shared no-op listener is
 * registered again on the step counter; stop removes it and reports a cancel through onFailed.
 */
package com.lorvivel.sync;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class StepsBackgroundCollector extends StepsCollector
{
	/**
	 * Static, so registration is serialized across all instances in the process, not only within
	 * one collector.
	 */
	private static final Object stepsLock = new Object();
	/**
	 * A single static listener, so the unregister on process change and unregisterStepsListener
	 * always refer to the same registration.
	 */
	private static final SensorEventListener noOpSensorListener = new SensorEventListener()
	{
		@Override
		public final void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}

		@Override
		public final void onSensorChanged(SensorEvent event)
		{
		}
	};

	public StepsBackgroundCollector(Context context)
	{
		super(context);
	}

	@Override
	public final boolean start()
	{
		// When the call is throttled it returns true, so start succeeds without registering
		// anything.
		boolean registered = registerStepsListener(appContext);
		if (!registered)
		{
			onFailed(2097153, "This device is not supporting Steps Sensor");
		}
		return registered;
	}

	@Override
	public final void stop()
	{
		// The base stop runs first, then the no-op listener is removed, and the cancel is reported
		// last.
		super.stop();
		unregisterStepsListener(appContext);

		onFailed(2097154, "Background Steps collection stopped/canceled");
	}


	@SuppressLint("ApplySharedPref")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean registerStepsListener(Context context)
	{
		synchronized (stepsLock)
		{
			final Context appContext = context.getApplicationContext();
			final SharedPreferences prefs = appContext.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE);
			long currentTimeMillis = System.currentTimeMillis();
			// Register only if the last registration is more than 20 seconds old
			if (currentTimeMillis - prefs.getLong("KEY_LAST_REGISTERED_AT", 0) > 20000L)
			{
				// commit writes the timestamp synchronously, so it is stored before the sensor
				// work starts.
				prefs.edit().putLong("KEY_LAST_REGISTERED_AT", currentTimeMillis).commit();

				final SensorManager sensorManager = getSensorManager(appContext);
				if (sensorManager != null)
				{
					// When the process id changed since the last run, re-register the no-op listener on the step counter
					SharedPreferences pidPrefs = appContext.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE);
					int currentPid = android.os.Process.myPid();
					// The default of -1 never equals a real process id, so the first run with no
					// stored id always re-registers the no-op listener.
					int lastKnownPid = pidPrefs.getInt("KEY_LAST_KNOWN_PROCESS", -1);
					pidPrefs.edit().putInt("KEY_LAST_KNOWN_PROCESS", currentPid).commit();

					if (currentPid != lastKnownPid)
					{
						SensorManager dummySensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
						if (dummySensorManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						{
							PackageManager packageManager = appContext.getPackageManager();
							if (packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER))
							{
								Sensor stepsSensor = dummySensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
								// Unregistering first keeps the same listener from being
								// registered twice on the sensor.
								dummySensorManager.unregisterListener(noOpSensorListener, stepsSensor);
								dummySensorManager.registerListener(noOpSensorListener, stepsSensor, SensorManager.SENSOR_DELAY_NORMAL);
							}
						}
					}

					final Sensor stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
					final SensorEventListener listener = new SensorEventListener()
					{
						@Override
						public final void onAccuracyChanged(Sensor sensor, int accuracy)
						{

						}

						@Override
						public final void onSensorChanged(SensorEvent event)
						{
							// The value is the cumulative count since boot; it is cast to int and
							// written before storeSteps is called.
							prefs.edit().putInt("KEY_STEPS_SINCE_BOOT", (int) event.values[0]).commit();
							storeSteps(appContext);
							// Removing the listener after its first event means each registration
							// yields at most one reading.
							sensorManager.unregisterListener(this, stepSensor);
						}
					};
					// This result is what the method returns; the delayed task below removes the
					// listener if no event has arrived.
					boolean registered = sensorManager.registerListener(listener, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);

					final HandlerThread thread = new HandlerThread("AcmeStepsHelper");

					Looper looper = thread.getLooper();
					// If the thread gives no looper, the main looper runs the timeout.
					if (looper == null)
					{
						looper = appContext.getMainLooper();
					}

					// Stop listening after half a second
					Handler handler = new Handler(looper);
					handler.postDelayed(new Runnable()
					{
						@Override
						@SuppressLint("NewApi")
						public final void run()
						{
							sensorManager.unregisterListener(listener, stepSensor);
							thread.quitSafely();
						}
					}, 500);

					return registered;
				}
				// Reached only when no sensor manager is available; the timestamp has already been
				// updated, so retries are still throttled for 20 seconds.
				return false;
			}
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void unregisterStepsListener(Context context)
	{
		SensorManager dummySensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (dummySensorManager != null && noOpSensorListener != null)
		{
			Sensor stepsSensor = dummySensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
			if (stepsSensor != null)
			{
				dummySensorManager.unregisterListener(noOpSensorListener, stepsSensor);
			}
		}
	}

}
