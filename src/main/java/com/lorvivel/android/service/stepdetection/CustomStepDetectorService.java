package com.lorvivel.android.service.stepdetection;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sync.MotionDetector;
import com.lorvivel.sync.MotionListener;

/**
 * Counts steps from accelerometer events through MotionDetector and broadcasts the running total
 * on every detected step.
 */
public class CustomStepDetectorService extends StepDetectorService {
  private MotionDetector stepSensorListener;
  private MotionListener stepListener = new MotionListener() {
    public final void onMotionDetected() {
      // Each motion callback counts as exactly one step.
      stepCount += 1;
      broadcastStepsChanged();
    }
  };

  protected int getDetectorType() {
    // Type 1 selects the "sensor1" enable flag in StepDetectorService and tags every broadcast.
    return 1;
  }

  protected final boolean isSensorAvailable() {
    // Sensor type 1 is Sensor.TYPE_ACCELEROMETER.
    return ((SensorManager) getSystemService(SENSOR_SERVICE)).getDefaultSensor(1) != null;
  }

  @Override
  @Nullable
  public IBinder onBind(Intent intent) {
    return new CustomStepDetectorBinder();
  }

  protected void startDetection() {
    // Built once: later starts re-register the same detector. The listener is never added twice,
    // and sensitivity (default 10.0) is read only on the first start.
    if (stepSensorListener == null) {
      stepSensorListener = new MotionDetector();
      MotionDetector motionDetector = this.stepSensorListener;
      MotionListener motionListener = this.stepListener;
      motionDetector.listeners.add(motionListener);
      this.stepSensorListener.threshold = getSharedPreferences("sensors", MODE_PRIVATE).getFloat("sensitivity", 10.0F);
    }
    SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    Sensor sensor = sensorManager.getDefaultSensor(1);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // API 19 added this overload; a max report latency of 10,000,000 µs (10 s) lets the sensor
      // batch events.
      sensorManager.registerListener(stepSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL, 10000000);
    } else {
      sensorManager.registerListener(stepSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, 
    	Logger.Type.SENSOR, getClass().getSimpleName(),
        "startStepsDetection()", null);
  }

  protected void stopDetection() {
    ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(stepSensorListener);
    Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, 
      Logger.Type.SENSOR, getClass().getSimpleName(),
        "stopStepsDetection()", null);
  }

  public final class CustomStepDetectorBinder extends StepDetectorService.StepDetectorBinder {
    public CustomStepDetectorBinder() {
      super();
    }
  }
}
