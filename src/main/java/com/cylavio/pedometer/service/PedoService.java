/*
 * Runs as a started background service that listens to the step-counter sensor and turns each
 * cumulative reading into per-day, per-hour rows. Every event becomes a background task on the
 * serial executor. Each task converts the event time to wall-clock millis, loads the latest row
 * for that day and hour, and then inserts a new row or updates that one. The repository, fetched
 * in onCreate, is the only state the tasks share.
 */
package com.cylavio.pedometer.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cylavio.pedometer.PedoControl;
import com.cylavio.pedometer.db.DailyHourSteps;
import com.cylavio.pedometer.db.repository.DailyHourStepsRepository;
import com.cylavio.pedometer.db.repository.RepositoryProvider;

import java.util.concurrent.TimeUnit;

public class PedoService extends Service implements SensorEventListener {
    public static final String TAG = "Pedobear";
    private DailyHourStepsRepository repository;

    @Override
    public void onCreate() {
        Log.d(TAG, "PedoService onCreate");
        super.onCreate();

        // If the device has no step counter, no listener is registered and the service records
        // nothing.
        SensorManager sensorManger = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor pedo = sensorManger
                .getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (pedo != null)
            sensorManger.registerListener(this, pedo,
                    SensorManager.SENSOR_DELAY_NORMAL);

        // Events are delivered on the main looper, which is also the thread running onCreate, so
        // no event is handled before the repository is set.
        repository = RepositoryProvider.getInstance().getDailyHourStepsRepository(getApplication());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "PedoService onDestroy");
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs when it is started.
        return null;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onSensorChanged(final SensorEvent sensorEvent) {
        Log.d(TAG, "onSensorChanged: " + sensorEvent.timestamp + "; " + sensorEvent.values[0]);

        // SERIAL_EXECUTOR runs the tasks one at a time and in order, so two events cannot both
        // read the same row and then race to insert or update it.
        new AsyncTask<SensorEvent, Void, Void>(){

            @Override
            protected Void doInBackground(SensorEvent... sensorEvents) {
                SensorEvent event = sensorEvents[0];

                // Moves the event time from the since-boot clock to wall-clock time. For example,
                // now = 1,000,000 ms and elapsed = 500,000 ms, with an event at 499,000,000,000 ns
                // (499,000 ms), gives 999,000 ms, one second ago.
                long timestampMillis = System.currentTimeMillis() -
                        SystemClock.elapsedRealtime() +
                        TimeUnit.NANOSECONDS.toMillis(event.timestamp);
                String dayId = PedoControl.getDateId(timestampMillis);
                int hour = PedoControl.getHour(timestampMillis);
                // The sensor reports a running total as a float, and the cast drops any fraction.
                long eventStepsCount = (long) event.values[0];

                Log.d(TAG, "event: " + dayId + " " + hour + "; eventStepsCount = " + eventStepsCount);

                DailyHourSteps dailyHourSteps = repository.getLastDailyHourStepsForDayHourSync(dayId, hour);

                if (dailyHourSteps == null) {
                    Log.d(TAG, "dailyHourSteps == null -> create");
                    dailyHourSteps = new DailyHourSteps(dayId, hour, eventStepsCount, timestampMillis);
                    repository.insert(dailyHourSteps);
                } else {
                    long curCount = dailyHourSteps.getStepsCount();
                    long initialCount = dailyHourSteps.getInitialStepsCount();
                    Log.d(TAG, "init=" + initialCount + "; cur=" + curCount + "; event=" + eventStepsCount);
                    // Updates only when the reading is not below either stored value. With initial
                    // 1000, current 20 and event 1050, the row's stepsCount becomes 50.
                    if (eventStepsCount >= initialCount && eventStepsCount >= curCount) {
                        Log.d(TAG, "update record");
                        dailyHourSteps.setStepsCount(eventStepsCount - initialCount);
                        dailyHourSteps.setLastUpdate(timestampMillis);
                        repository.update(dailyHourSteps);
                    } else {
                        // A reading below a stored value, such as 30 against initial 1000, does
                        // not overwrite the row. A new row starting from 0 is added instead.
                        Log.d(TAG, "add new record");
                        dailyHourSteps= new DailyHourSteps(dayId, hour, 0L, timestampMillis);
                        repository.insert(dailyHourSteps);
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, sensorEvent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
