/*
 * Takes one-shot environmental readings on the IntentService worker thread. It registers listeners
 * for the default pressure and ambient-temperature sensors, records the battery temperature from
 * the sticky battery broadcast, then polls until each registered listener has recorded one reading
 * and unregistered itself. Readings go to MiscEventsTable as small JSON objects under the events
 * pressure, ambient_temperature and battery_temperature. The two listening flags, shared between
 * onHandleIntent and the sensor callbacks, are what ends the wait; onDestroy unregisters both
 * listeners as cleanup.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;

import com.lorvivel.sync.MiscEventsTable;

import org.json.JSONException;
import org.json.JSONObject;

public class PressureTrackerService extends IntentService {
    private SensorManager sensorManager;
    // Whether or not the sensor listener is running.
    private boolean pressureListening = false;
    private boolean temperatureListening = false;


    public PressureTrackerService() {
        super("PressureTrackerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reset for each intent, so only sensors registered for this intent keep the loop below
        // waiting.
        pressureListening = false;
        temperatureListening = false;
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // A device without a pressure sensor returns null here, leaving its flag false, so the
        // wait does not depend on it.
        Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (pressureSensor != null) {
            pressureListening = true;
            // SENSOR_DELAY_FASTEST requests the quickest delivery, since only the first event is
            // used.
            sensorManager.registerListener(pressureListener, pressureSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }

        // TYPE_AMBIENT_TEMPERATURE exists from API 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Sensor temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
            if (temperatureSensor != null) {
                temperatureListening = true;
                sensorManager.registerListener(temperatureListener, temperatureSensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
        }

        // Passing a null receiver returns the current sticky battery intent without registering
        // anything.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes 31.5; a missing
            // extra gives 0.
            float temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;

            try {
                JSONObject values = new JSONObject();
                values.put("temperature", temp);
                MiscEventsTable.getInstance().recordEvent("battery_temperature", values,
                        getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Polls in 100 ms steps; returning from onHandleIntent would let the IntentService stop,
        // so this holds it until the callbacks clear their flags. Interrupts are ignored and the
        // loop goes on.
        while (pressureListening == true || temperatureListening == true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Pressure detection event listener. The reading is recorded once, then the listener unregisters itself.
     */
    private SensorEventListener pressureListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {

            // Unregister this listener.
            sensorManager.unregisterListener(this);
            try {
                JSONObject values = new JSONObject();
                // Only the first value of the event is stored.
                values.put("pressure", sensorEvent.values[0]);
                MiscEventsTable.getInstance().recordEvent("pressure", values,
                        getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared last, after the event is recorded, so the loop in onHandleIntent ends only
            // once the reading is saved.
            pressureListening = false;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private SensorEventListener temperatureListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {

            // Unregister this listener.
            sensorManager.unregisterListener(this);
            try {
                JSONObject values = new JSONObject();
                // Rounds to five decimal places; for example, 23.4567891 becomes 23.45679.
                double temperature = Math.round(sensorEvent.values[0] * 100000d) / 100000d;
                values.put("temperature", temperature);
                MiscEventsTable.getInstance().recordEvent("ambient_temperature", values,
                        getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            temperatureListening = false;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each unregister is wrapped separately, so a failure in one does not skip the other.
        // sensorManager is only set in onHandleIntent, and the resulting exception is caught if it
        // was never set.
        try {
            // clean up
            if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null) {
                sensorManager.unregisterListener(pressureListener);
            }
        } catch (Exception e) {
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) {
                    sensorManager.unregisterListener(temperatureListener);
                }
            }
        } catch (Exception e) {
        }
    }
}
