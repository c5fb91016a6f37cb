/*
 * Counts steps per wall-clock minute and writes each finished minute to StepsLogTable and
 * ContextWakeup, and to Tracker on the sensor and broadcast paths. onCreate uses the hardware
 * step-detector sensor when one is reported. Otherwise it uses a custom detector service, each of
 * whose STEPS_CHANGED broadcasts counts as one step. On a burst of steps the service moves to the
 * custom detector, and it returns to the sensor when the stop broadcast arrives. stepCount and
 * minuteStart are shared by the sensor listener, both receivers and StepMessageHandler, which runs
 * on its own HandlerThread and receives one message per onStartCommand.
 */
package com.lorvivel.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener2;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.stepdetection.CustomStepDetectorServiceWithWakelock;
import com.lorvivel.android.utils.Logger.Category;
import com.lorvivel.android.utils.Logger.Level;
import com.lorvivel.android.utils.Logger.Type;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sync.ContextWakeup;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.DeviceStateTableHandler;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.StepsLogTable;
import com.lorvivel.sync.Tracker;

@SuppressLint("NewApi")
public class StepDetectionService extends Service {

    private Looper handlerLooper;
    private StepMessageHandler handler;

    private SensorManager sensorManager;
    private SensorEventListener2 stepListener;
    private SensorEventListener2 bootstrapListener;
    private Sensor stepSensor;
    /**
     * Holds the steps counted so far in the minute that begins at minuteStart. Stopping or
     * resetting a detector zeroes it.
     */
    private int stepCount;
    /**
     * Wall-clock start of the current minute in milliseconds. Every assignment goes through
     * roundToMinute, so the value is always a multiple of 60000.
     */
    private long minuteStart;

    /**
     * Offset added to a sensor timestamp, once converted to milliseconds, to give wall-clock time.
     * Long.MIN_VALUE means the offset has not been measured yet.
     */
    private long sensorTimeOffset = Long.MIN_VALUE;

    private BroadcastReceiver stepsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast counts as a single step. If the broadcast falls in a later minute,
            // the previous minute is closed first.
            if ("com.steps.STEPS_CHANGED".equals(intent.getAction())) {
                long now = System.currentTimeMillis();
                if (minuteStart / 1000 / 60 != now / 1000 / 60) {
                    now = roundToMinute(now);
                    if (stepCount != 0) {
                        // This path logs with 3, the value StepMessageHandler also uses, while the
                        // sensor listener logs with 0.
                        StepsLogTable.getInstance().logSteps(StepDetectionService.this, minuteStart, stepCount, 3);
                        ContextWakeup.getInstance().onStepsUpdated(StepDetectionService.this, stepCount);
                        // The Tracker range ends at the start of the current minute, so idle
                        // minutes fold into one range: minuteStart 60000 and a step at 185000
                        // report 60000 to 180000.
                        Tracker.getInstance(getApplicationContext())
                                .updateMobileStepsChannelData(minuteStart, now, stepCount);
                    }
                    stepCount = 0;
                    minuteStart = now;
                }

                // The count is incremented after any rollover, so the step that opened a new
                // minute counts toward that minute.
                stepCount++;
            }
        }
    };

    private BroadcastReceiver stopCustomReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent by StopCustomStepDetectorServiceWithWakeLock. The custom detector and both
            // receivers are torn down before the sensor path restarts.
            if ("com.steps.ACTION_STOP_STEP_CUSTOM_START_ANDROID".equals(intent.getAction())) {
                resetStepDetector();
                reportState("customToDefault");
                startAndroidStepDetector();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Background-priority thread for StepMessageHandler, which keeps the flushes and rollovers
        // queued by onStartCommand off the main thread.
        HandlerThread thread = new HandlerThread("StepDetectionService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handlerLooper = thread.getLooper();
        handler = new StepMessageHandler(handlerLooper);

        Logger.log(getApplicationContext(), Level.DEBUG, Category.SERVICE, Type.SENSOR,
                getClass().getSimpleName(), "onCreate()", null);

        // Rounding down aligns the first bucket with wall-clock minutes; for example, 125000 ms
        // starts the bucket at 120000.
        minuteStart = roundToMinute(System.currentTimeMillis());
        stepCount = 0;
        sensorTimeOffset = Long.MIN_VALUE;

        boolean hasStepDetector = DeviceNetworkUtils.hasStepDetector(this);

        DeviceStateTableHandler.getInstance().insertValues(this,
                DeviceStateTableHandler.buildValues("hasStepDetectorSensorFeature",
                        String.valueOf(hasStepDetector), Consts.Source.continuous.name()));

        if (hasStepDetector) {
            startAndroidStepDetector();
        } else {
            startCustomDetection();
        }
    }

    private void startCustomDetection() {
        // When the preference is off, no receiver is registered, no custom service starts and no
        // state is reported.
        if (!LorvivelPreferences.getInstance(this).shouldUseCustomPedometer()) {
            // if not enabled by settings - do not start it
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.steps.STEPS_CHANGED");
        // The receivers are registered before the custom service is started, so an early broadcast
        // from that service finds them in place.
        registerAppReceiver(stepsChangedReceiver, intentFilter);

        IntentFilter stopCustomIntentFilter = new IntentFilter();
        stopCustomIntentFilter.addAction("com.steps.ACTION_STOP_STEP_CUSTOM_START_ANDROID");
        registerAppReceiver(stopCustomReceiver, stopCustomIntentFilter);

        Intent customStepDetectorIntent = new Intent(this, CustomStepDetectorServiceWithWakelock.class);
        startService(customStepDetectorIntent);
        reportState("startCustom");

        Logger.log(getApplicationContext(), Level.DEBUG, Category.SERVICE, Type.SENSOR,
                getClass().getSimpleName(), "startCustomStepsDetection()", null);
    }

    private void startAndroidStepDetector() {
        // one-shot listener that finds the offset between sensor timestamps and wall clock time
        if (bootstrapListener == null) {
            // Registered with zero report latency, so it sees a step without batching delay. It
            // unregisters itself once sensorTimeOffset is set.
            bootstrapListener = new SensorEventListener2() {
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                @Override
                public void onFlushCompleted(Sensor sensor) {
                }

                @Override
                public void onSensorChanged(SensorEvent event) {
                    // SensorEvent.timestamp is in nanoseconds, so dividing by 10^6 gives
                    // milliseconds. For example, wall time 1,000,000 ms and a timestamp of
                    // 400,000,000,000 ns give an offset of 600,000.
                    if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                        // unregister this listener
                        sensorTimeOffset =
                                System.currentTimeMillis() - event.timestamp / 1000 / 1000;
                        if (sensorManager != null) {
                            sensorManager.unregisterListener(bootstrapListener);
                        }
                    }
                }
            };
        }

        // main step listener that counts the steps per minute
        if (stepListener == null) {
            // These listener fields persist across events: stepCountInWindow counts steps since
            // lastStepTime, which marks the start of the current 10-second window.
            stepListener = new SensorEventListener2() {
                private int stepCountInWindow = 0;
                private long lastStepTime = Long.MIN_VALUE;

                private long unusedTimestamp = 0;

                @Override
                public void onSensorChanged(SensorEvent event) {

                    if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {

                        if (sensorTimeOffset == Long.MIN_VALUE) {
                            // don't count until the time offset is known
                            return;
                        }

                        // Converting each event's own timestamp means batched events delivered
                        // late still land in the minute in which they happened.
                        long now = (event.timestamp / 1000 / 1000) + sensorTimeOffset;

                        // more than 30 steps within 10 seconds: switch to the custom detector
                        if (lastStepTime > 0 && now - lastStepTime <= 10000L) {
                            // lastStepTime moves only when a window resets, so each window is
                            // measured from its first step. With one step every 300 ms, the 31st
                            // step, 9000 ms in, exceeds 30 and triggers the switch.
                            stepCountInWindow++;
                            if (stepCountInWindow > 30L) {
                                // With the custom pedometer disabled, the burst is ignored and the
                                // sensor keeps counting until a step falls outside the window and
                                // starts a new one.
                                if (LorvivelPreferences.getInstance(getApplicationContext()).shouldUseCustomPedometer()) {
                                    stopAndroidStepDetector();
                                    reportState("defaultToCustom");
                                    // stopAndroidStepDetector has already zeroed stepCount and
                                    // nulled this listener. Returning here leaves the current step
                                    // uncounted.
                                    startCustomDetection();
                                    return;
                                }
                            }
                        } else {
                            // reset window
                            lastStepTime = now;
                            // The initial Long.MIN_VALUE fails the lastStepTime > 0 test, so the
                            // very first step always opens a window.
                            stepCountInWindow = 1;
                        }
                        // This is the same rollover as in stepsChangedReceiver, but it uses the
                        // event's time. For example, minuteStart 60000 and a step at 125000 log
                        // the count for 60000 and open a bucket at 120000.
                        if (minuteStart / 1000 / 60 != now / 1000 / 60) {
                            // new minute
                            now = roundToMinute(now);
                            if (stepCount != 0) {
                                StepsLogTable.getInstance().logSteps(StepDetectionService.this, minuteStart, stepCount, 0);

                                ContextWakeup.getInstance().onStepsUpdated(StepDetectionService.this, stepCount);

                                Tracker.getInstance(getApplicationContext()).updateMobileStepsChannelData(minuteStart, now, stepCount);
                            }
                            stepCount = 0;
                            minuteStart = now;
                        }
                        stepCount++;
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }

                @Override
                public void onFlushCompleted(Sensor sensor) {

                }
            };
        }

        // Fetched on every start because stopAndroidStepDetector nulls it, and StepMessageHandler
        // treats a null sensorManager as meaning no sensor path.
        sensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // Without a step-detector sensor, nothing is registered and no state is reported.
        if (stepSensor != null) {
            // batch step events except on Samsung devices
            int hardwareMaxReportLatencyUs = 0;
            // Latency stays 0, which means unbatched delivery, when the manufacturer string
            // matches or the FIFO reserves at most one event.
            if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)
                    && stepSensor.getFifoReservedEventCount() > 1) {
                // a third of the FIFO size, but no more than 10 seconds of latency
                int samplingPeriodY = stepSensor.getFifoReservedEventCount() / 3;
                // The value is in microseconds. A FIFO of 90 gives 90/3 = 30, capped to 10, so
                // 10,000,000 µs; a FIFO of 12 gives 4,000,000 µs.
                hardwareMaxReportLatencyUs = Math.min(samplingPeriodY, 10) * 1000 * 1000;
            }
            sensorManager
                    .registerListener(stepListener, stepSensor, SensorManager.SENSOR_DELAY_NORMAL,
                            hardwareMaxReportLatencyUs);
            sensorManager.registerListener(bootstrapListener, stepSensor,
                    SensorManager.SENSOR_DELAY_NORMAL, 0);

            reportState("startDefault");

            Logger.log(getApplicationContext(), Level.DEBUG, Category.SERVICE, Type.SENSOR,
                    getClass().getSimpleName(), "startAndroidStepDetectorSensor()", null);
        }
    }

    /**
     * From API 33 a receiver registered by a context must state whether it is exported, and
     * RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private static long roundToMinute(long ms) {
        // Integer division floors the value to whole minutes; for example, 125000 becomes 2
        // minutes and then 120000.
        return (ms / 1000 / 60) * 1000 * 60;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // Each start command only queues a message for the handler, with startId carried in arg1.
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        handler.sendMessage(msg);

        // The default Service start mode is returned, so each startService call acts as one tick
        // for the handler.
        return super.onStartCommand(startIntent, flags, startId);
    }

    @Override
    public void onDestroy() {

        Logger.log(getApplicationContext(), Level.DEBUG, Category.SERVICE, Type.SENSOR,
                getClass().getSimpleName(), "onDestroy()", null);

        // Both teardowns run, so neither the sensor listener nor the custom receivers and service
        // stay active, whichever path was in use.
        stopAndroidStepDetector();
        resetStepDetector();
        handlerLooper.quit();

        super.onDestroy();
    }

    private void resetStepDetector() {

        Logger.log(getApplicationContext(), Level.DEBUG, Category.SERVICE, Type.SENSOR,
                getClass().getSimpleName(), "resetStepDetector()", null);

        stepCount = 0;
        // unregisterReceiver throws when a receiver was never registered, as on the sensor path,
        // so these failures are ignored.
        try {
            unregisterReceiver(stepsChangedReceiver);
        } catch (Exception ignore) {
        }

        try {
            unregisterReceiver(stopCustomReceiver);
        } catch (Exception ignore) {
        }

        // The custom service is stopped and endCustom is reported even when that service was never
        // started.
        Intent customStepDetectorIntent = new Intent(this, CustomStepDetectorServiceWithWakelock.class);
        stopService(customStepDetectorIntent);
        reportState("endCustom");
    }

    private void stopAndroidStepDetector() {

        Logger.log(getApplicationContext(), Level.DEBUG, Category.SERVICE, Type.SENSOR,
                getClass().getSimpleName(), "stopAndroidStepDetectorSensor()", null);

        // Zeroing here drops the steps of the current minute instead of logging them.
        stepCount = 0;
        if (sensorManager != null && stepListener != null) {
            sensorManager.unregisterListener(stepListener);
        }

        // Nulling both fields makes StepMessageHandler take its rollover branch and makes the next
        // startAndroidStepDetector build a fresh listener with a new window.
        sensorManager = null;
        stepListener = null;

        reportState("endDefault");
    }

    private void reportState(String state) {

        // Each call adds a stepsService row whose value is one of startDefault, endDefault,
        // startCustom, endCustom, defaultToCustom or customToDefault.
        DeviceStateTableHandler.getInstance().insertValues(this,
                DeviceStateTableHandler.buildValues(
                        "stepsService",
                        state,
                        Consts.Source.onChange.name()));

        Logger.log(getApplicationContext(), Level.DEBUG, Category.SERVICE, Type.SENSOR,
                getClass().getSimpleName(), "reportToDeviceState()", null);
    }

    /**
     * Runs on the HandlerThread created in onCreate. Each message either flushes batched sensor
     * events or, when there is no sensor listener, closes a minute that has ended.
     */
    final class StepMessageHandler extends Handler {

        public StepMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(final Message msg) {

            if (sensorManager != null && stepListener != null) {
                // flush makes the sensor deliver its batched events to stepListener now, and the
                // listener then does its own minute rollover.
                sensorManager.flush(stepListener);
            } else {
                // Without this check, a custom-path minute would stay open until the next step
                // broadcast. Unlike the receivers, this logs only when stepCount > 0 and does not
                // update Tracker.
                if (System.currentTimeMillis() / 1000 / 60 != minuteStart / 1000 / 60) {
                    if (stepCount > 0) {
                        StepsLogTable.getInstance()
                                .logSteps(StepDetectionService.this, minuteStart, stepCount, 3);
                        ContextWakeup.getInstance().onStepsUpdated(StepDetectionService.this, stepCount);
                    }
                    stepCount = 0;
                    minuteStart = roundToMinute(System.currentTimeMillis());
                }
            }
        }
    }
}
