package com.lorvivel.sync;

import static com.lorvivel.standalonesdk.service.ApiClientSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerInitializer;

import com.lorvivel.android.receiver.BaseStateAlertReceiver;
import com.lorvivel.android.receiver.RunningModeBroadcastReceiver;
import com.lorvivel.android.service.RunningModeService;
import com.lorvivel.android.service.stepdetection.CustomStepDetectorService;
import com.lorvivel.android.statealert.StateAlertManager;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.lorvivel.core.data.collectors.receivers.GoogleARReceiver;
import com.lorvivel.core.data.collectors.receivers.PowerBroadcastReceiver;
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.core.environment.LorvivelEnvironmentType;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.standalonesdk.engagement.EngagementFeatureAction;
import com.lorvivel.standalonesdk.engagement.LorvivelEngagements;
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory;
import com.lorvivel.standalonesdk.service.ApiClientSession;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;
import com.lorvivel.standalonesdk.util.Builder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The SDK's flows a host or the system starts once a user is signed in: the engine fed by the
 * collectors, push intake, engagements, state alerts and foreground mode, against the input
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkFlowsTest {
    private Application app;
    private LorvivelInputStandIn server;
    private LorvivelPreferences preferences;
    private ApiClientSession session;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        // a fresh sync manager, as in a fresh process: a sync that another test left waiting holds none here
        Field syncManager = SyncManager.class.getDeclaredField("instance");
        syncManager.setAccessible(true);
        syncManager.set(null, null);
        app = RuntimeEnvironment.getApplication();
        if (WorkManager.getInstance() == null) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        server = new LorvivelInputStandIn();
        preferences = LorvivelPreferences.getInstance(app);
        preferences.setEnvironment(new EnvironmentRoute(server.baseUrl(), server.baseUrl(), LorvivelEnvironmentType.PRODUCTION, false));
        ServerConfig.reset();
        preferences.setAccessToken("token-1");
        Tracker.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        if (session != null) {
            session.stop();
        }
        // the syncs a test started finish (their answers come on the main looper) before the next test
        Field running = SyncManager.class.getDeclaredField("running");
        running.setAccessible(true);
        await(() -> ((Map<?, ?>) running.get(SyncManager.getInstance())).isEmpty());
        server.stop();
        preferences.resetPreferences();
        DatabaseHelper.reset(app);
        Tracker.instance = null;
    }

    @Test
    public void theEngineRunsOnTheChargerChannelAndKeepsItsState() throws Exception {
        new PowerBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(1, DatabaseHelper.getInstance(app).countEntries("misc_events"));
        Tracker tracker = Tracker.getInstance(app);
        await(() -> tracker.cachedData != null && DatabaseHelper.getInstance(app).countEntries("ratatouille_logs") > 0);
        assertTrue(tracker.cachedData.events.isEmpty());
    }

    @Test
    public void withoutAKeystoreThePreferencesAreStillBuiltAndNoTokenIsKept() throws Exception {
        Field instance = LorvivelPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Security.removeProvider("AndroidKeyStore");
        instance.set(null, null);
        try {
            LorvivelPreferences withoutKeystore = LorvivelPreferences.getInstance(app);
            withoutKeystore.setAccessToken("token-2");
            assertFalse(BroadcastHelper.hasActiveSession(app));
        } finally {
            AndroidKeyStoreStandIn.install();
            instance.set(null, null);
        }
    }

    @Test
    public void theRunningModeButtonLogsTheModeAndShowsTheNotification() throws Exception {
        Intent start = new Intent(app, RunningModeService.class).putExtra("com.lorvivel.EXTRA_RUNNING_MODE", true);
        new RunningModeBroadcastReceiver().onReceive(app, new Intent("com.lorvivel.ACTION_RUNNING_MODE").putExtra("RUNNING_MODE_INTENT", start));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(1) != null);
        try (Cursor rows = DatabaseHelper.getInstance(app).query("running_mode", null, null, null, null, null, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("start", rows.getString(rows.getColumnIndex("mode")));
        }
    }

    @Test
    public void stepsFromTheStepCounterAreLoggedAsTheDeltaAndFedToTheEngine() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        assertTrue(new StepsForegroundCollector(app).start());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1000}).build());
        assertEquals(0, DatabaseHelper.getInstance(app).countEntries("table_steps_logging"));

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1040}).build());
        SensorData stored = StepsLogTable.getInstance().getUnsynced(app, null, SyncSource.ScheduledSync);
        assertTrue(stored.records.toString(), stored.records.toString().contains("40"));
        assertEquals(1, DatabaseHelper.getInstance(app).countEntries("table_steps_logging"));
        Tracker tracker = Tracker.getInstance(app);
        await(() -> tracker.cachedData != null);
    }

    @Test
    public void theAccelerometerDetectorCountsEachStrideAndNothingWhileTheDeviceLiesStill() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Robolectric.buildService(CustomStepDetectorService.class).create().startCommand(0, 1);
        await(() -> !shadowOf(sensors).getListeners().isEmpty());
        // three strides, then the device lies still
        for (float a : new float[]{0, 3, 6, 9, 6, 3, 0, 3, 6, 9, 6, 3, 0, 3, 6, 9, 6, 3, 0, 2, 2, 2, 2, 2, 2, 2}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{a, a, a}).build());
        }
        int steps = 0;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.steps.STEPS_CHANGED".equals(broadcast.getAction())) {
                steps = broadcast.getIntExtra("num_of_steps", 0);
            }
        }
        assertEquals(3, steps);
    }

    @Test
    public void aRecognisedActivityIsStoredOnChangeAndAtMostOnceAMinuteOtherwise() throws Exception {
        // cycling: walking between 4 and 12 o'clock is also stored as the day's wake-up
        Intent cycling = new Intent();
        cycling.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", new ActivityRecognitionResult(
                new DetectedActivity(DetectedActivity.ON_BICYCLE, 90), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        new GoogleARReceiver().onReceive(app, cycling);
        assertEquals(1, DatabaseHelper.getInstance(app).countEntries("recognition"));
        new GoogleARReceiver().onReceive(app, cycling);
        assertEquals(1, DatabaseHelper.getInstance(app).countEntries("recognition"));
    }

    @Test
    public void aDataCollectionPushSyncsTheChannelsAndOtherPushesAreLeftToTheHost() throws Exception {
        StepsLogTable.logSteps(app, 1700000060000L, 42, 0);
        assertTrue(LorvivelPushCommandFactory.getInstance().isLorvivelPush(app,
                Collections.singletonMap("pushType", "lorvivel_data_collection"), null));
        await(() -> !server.uploads("api/channels").isEmpty());
        JSONObject channels = server.uploads("api/channels").get(0);
        assertEquals("SilentPush", channels.getString("syncSource"));
        assertEquals(42, channels.getJSONObject("channel").getJSONArray("steps").getJSONObject(0).getInt("steps"));

        assertFalse(LorvivelPushCommandFactory.getInstance().isLorvivelPush(app,
                Collections.singletonMap("pushType", "reminder"), null));
    }

    @Test
    public void taggedEngagementsAndTheSessionAreUploadedWhenTheAppComesToTheForeground() throws Exception {
        assertEquals(LorvivelEngagements.ERROR_CLIENT_ENGAGEMENT_DISABLED,
                LorvivelEngagements.tagEngagementFeature(app, "meal_log", "m1", EngagementFeatureAction.START, null));

        // the SDK's foreground hook, as the client registers it on the application of a fresh process
        Field detector = ForegroundDetector.class.getDeclaredField("instance");
        detector.setAccessible(true);
        detector.set(null, null);
        // a user whose preferences at the API server enable engagements signs in on a fresh install
        preferences.resetPreferences();
        session = new ApiClientSession(server.baseUrl());
        session.signIn(new JSONObject().put("engagement_enabled", true));
        ApiClientSession.settle();
        assertEquals(LorvivelEngagements.ERROR_CLIENT_INVALID_FEATURE_NAME_PARAM,
                LorvivelEngagements.tagEngagementFeature(app, "meal log!", "m1", EngagementFeatureAction.START, null));
        assertEquals(LorvivelEngagements.SUCCESS,
                LorvivelEngagements.tagEngagementFeature(app, "meal_log", "m1", EngagementFeatureAction.START, "3"));

        Robolectric.buildActivity(Activity.class).setup();
        await(() -> !server.uploads("api/v1.1/logging/user_engagements").isEmpty());
        JSONObject upload = server.uploads("api/v1.1/logging/user_engagements").get(0);
        assertEquals("AppGoesToTheForeground", upload.getString("syncSource"));
        List<String> types = new ArrayList<>();
        JSONArray items = upload.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            types.add(items.getJSONObject(i).getString("type"));
        }
        assertTrue(types.toString(), types.contains("session"));
        assertTrue(upload.toString(), upload.toString().contains("meal_log"));
        await(() -> DatabaseHelper.getInstance(app).countEntries("lorvivel_engagements") == 0);
        session.client.disconnect();
    }

    @Test
    public void aMissingLocationPermissionGoesToTheHostsReceiverOrToTheSdksNotification() throws Exception {
        final List<String> missing = new ArrayList<>();
        BaseStateAlertReceiver host = new BaseStateAlertReceiver() {
            @Override
            public void onDetectedMissingPermission(Context context, String permission) {
                missing.add(permission);
            }

            @Override
            public void onDetectedMissingPermissionAfterUserPressedNeverAskAgain(Context context, String permission) {
                missing.add("never:" + permission);
            }

            @Override
            public void onSensorStateChanged(Context context, com.lorvivel.resources.sensors.SensorType sensor, boolean removeNotification) {
            }
        };
        LorvivelApiClient client = new Builder(app).build();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        app.registerReceiver(host, new IntentFilter("com.lorvivel.android.ACTION_LORVIVEL_STATE_ALERT"));
        preferences.setLocationPermissionDefined(true);

        client.enableLorvivelHandlePermissions(false);
        assertFalse(StateAlertManager.getInstance().handleLocationRequest(app));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION), missing);

        // once the host lets the SDK handle permissions, the SDK shows its own notification
        client.enableLorvivelHandlePermissions(true);
        assertFalse(StateAlertManager.getInstance().handleLocationRequest(app));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, missing.size());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(StateAlertManager.getInstance().handleLocationRequest(app));
        app.unregisterReceiver(host);
        client.disconnect();
    }

    @Test
    public void foregroundModeStartsTheForegroundServiceAndIsLoggedAsADeviceState() throws Exception {
        LorvivelApiClient client = new Builder(app).build();
        while (shadowOf(app).getNextStartedService() != null) {
            // drops what building the client started
        }
        client.startLorvivelForeground(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("activate_foreground", false));
        assertTrue(preferences.isLorvivelAsForeground());
        await(() -> DatabaseHelper.getInstance(app).countEntries("device_state") > 0);

        client.startLorvivelForeground(false);
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(preferences.isLorvivelAsForeground());
        client.disconnect();
    }
}
