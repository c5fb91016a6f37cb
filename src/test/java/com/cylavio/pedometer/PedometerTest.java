package com.cylavio.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.cylavio.pedometer.db.DailyHourSteps;
import com.cylavio.pedometer.db.repository.RepositoryProvider;
import com.cylavio.pedometer.service.PedoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PedometerTest {

    @Test
    public void stepCounterEventsBecomeRowsPerDayAndHour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensorManager);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowSensors.addSensor(counter);

        shadowOf(app).clearStartedServices();   // those the app's start asked for
        PedoControl.startService(app);
        assertEquals(PedoService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        PedoService service = Robolectric.buildService(PedoService.class).create().get();
        assertEquals(1, shadowSensors.getListeners().size());

        long now = System.currentTimeMillis();
        String day = PedoControl.getDateId(now);
        int hour = PedoControl.getHour(now);
        send(service, counter, 5000);   // first event of the hour: a row starting at 5000
        send(service, counter, 5120);   // +120
        send(service, counter, 40);     // the counter started again: a new row
        send(service, counter, 70);     // +70 on the new row

        List<DailyHourSteps> rows = onWorker(() -> RepositoryProvider.getInstance()
                .getDailyHourStepsRepository(app).getDailyHourStepsForDayHourSync(day, hour));
        assertEquals(2, rows.size());
        assertEquals(5000, rows.get(0).getInitialStepsCount());
        assertEquals(120, rows.get(0).getStepsCount());
        assertEquals(70, rows.get(1).getStepsCount());

        assertEquals(190L, (long) onWorker(() -> PedoControl.getStepsCountForDayHourSync(app, now, hour)));
        assertEquals(190L, (long) onWorker(() -> PedoControl.getStepsCountForDaySync(app, now)));
        assertEquals(0L, (long) onWorker(() -> PedoControl.getStepsCountForDaySync(app, now - TimeUnit.DAYS.toMillis(2))));
    }

    private static void send(PedoService service, Sensor sensor, float total) throws InterruptedException {
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[]{total}).build();
        service.onSensorChanged(event);
        // the service writes on AsyncTask's serial executor: wait until this event is stored
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /** Room refuses queries on the main thread, as on a device. */
    private static <T> T onWorker(Callable<T> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(query).get(10, TimeUnit.SECONDS);
    }
}
