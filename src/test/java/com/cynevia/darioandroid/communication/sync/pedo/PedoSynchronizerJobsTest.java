package com.cynevia.darioandroid.communication.sync.pedo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.cylavio.pedometer.service.PedoService;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventPedoMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Steps that the step counter gave the pedometer become the user's hourly step events
 * after a successful sync, and the next sync sends them to the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class)
public class PedoSynchronizerJobsTest {

    private LoggedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
    }

    @After
    public void tearDown() {
        if (user != null) user.stop();
    }

    @Test
    public void stepsCountedBeforeASyncAreStepEventsAfterItAndReachTheBackend() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) user.dario.getSystemService(Context.SENSOR_SERVICE));
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(counter);
        Robolectric.buildService(PedoService.class).create();
        // the phone has been on for two hours; the sensor hands on, late, the steps of the last whole hour
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        Calendar hour = Calendar.getInstance();
        hour.add(Calendar.HOUR_OF_DAY, -1);
        hour.set(Calendar.MINUTE, 10);
        step(sensors, counter, hour.getTimeInMillis(), 1000);
        step(sensors, counter, hour.getTimeInMillis() + 60_000, 1150);
        step(sensors, counter, hour.getTimeInMillis() + 120_000, 1250);
        LoggedInUser.waitFor(() -> user.dario.getEventLogSynchronizer().isSyncFinished());

        user.dario.getEventLogSynchronizer().synchronize();

        LoggedInUser.waitFor(() -> !DBAdapter.getInstance().getEventsByType(DarioEventType.PEDO_MEASUREMENT).isEmpty());
        List<DarioEventBase> events = DBAdapter.getInstance().getEventsByType(DarioEventType.PEDO_MEASUREMENT);
        assertEquals(1, events.size());
        assertEquals(250, (int) ((DarioEventPedoMeasurement) events.get(0)).getStepsCount());
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        assertEquals(hour.getTimeInMillis(), (long) events.get(0).getDts());

        user.dario.getEventLogSynchronizer().synchronize();

        HttpURLConnection pull = user.http.getEventLogUrlConnection("POST", "/log/pull");
        user.http.writeToPostRequest(pull, "{\"eventType\":[\"pedometerEvent\"]}");
        JsonArray sessions = new JsonParser().parse(new InputStreamReader(pull.getInputStream(), "UTF-8")).getAsJsonArray();
        JsonObject sent = sessions.get(0).getAsJsonObject().getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals(250, sent.get("steps").getAsInt());

        // that sync's step run starts after the hour already counted: the hour is not added again
        LoggedInUser.idle();
        CountDownLatch ran = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
        ran.await(10, TimeUnit.SECONDS);
        assertEquals(1, DBAdapter.getInstance().getEventsByType(DarioEventType.PEDO_MEASUREMENT).size());
    }

    /** The step counter's running total at that time, delivered now, as the sensor batches it. */
    private static void step(ShadowSensorManager sensors, Sensor counter, long timeMillis, float total) throws InterruptedException {
        long agoNanos = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis() - timeMillis);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                .setTimestamp(SystemClock.elapsedRealtimeNanos() - agoNanos).setValues(new float[]{total}).build());
        // the pedometer stores each event on AsyncTask's serial executor: wait until this one is stored
        CountDownLatch stored = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(stored::countDown);
        stored.await(10, TimeUnit.SECONDS);
    }
}
