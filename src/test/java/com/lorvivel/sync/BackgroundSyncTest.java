package com.lorvivel.sync;

import static com.lorvivel.standalonesdk.service.ApiClientSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.environment.LorvivelEnvironmentType;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.standalonesdk.engagement.EngagementPlatformAdapter;
import com.lorvivel.standalonesdk.engagement.EngagementUserAttribute;
import com.lorvivel.standalonesdk.service.ApiClientSession;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * The SDK's background syncs, as its job services start them, against the input server stand-in;
 * the logs go up for a user whose preferences at the API server stand-in ask for them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    private Application app;
    private LorvivelInputStandIn server;
    private LorvivelPreferences preferences;
    private ApiClientSession session;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        app = RuntimeEnvironment.getApplication();
        server = new LorvivelInputStandIn();
        preferences = LorvivelPreferences.getInstance(app);
        preferences.setEnvironment(new EnvironmentRoute(server.baseUrl(), server.baseUrl(), LorvivelEnvironmentType.PRODUCTION, false));
        ServerConfig.reset();
    }

    /** The user signs in; the SDK fetches the preferences the API server keeps for them. */
    private void signIn(JSONObject androidPreferences) throws Exception {
        session = new ApiClientSession(server.baseUrl());
        session.signIn(androidPreferences);
        ApiClientSession.settle();
    }

    @After
    public void tearDown() throws Exception {
        if (session != null) {
            session.stop();
        }
        server.stop();
        preferences.resetPreferences();
        DatabaseHelper.reset(app);
    }

    @Test
    public void rawDataSyncUploadsTheCollectedRowsAndRemovesThem() throws Exception {
        preferences.setAccessToken("token-1");
        ActivityRecord walking = ActivityRecord.create(app, 7, 80);
        walking.timestamp = 1700000000L;
        ActivityRecognitionTable.insertActivity(app, walking);
        StepsLogTable.logSteps(app, 1700000060000L, 42, 0);
        DatabaseHelper.getInstance(app).insert("bluetooth_detected_devices", BluetoothDevicesTableHandler.buildContentValues(app,
                1700000000000L, -60, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"), TimeZone.getDefault().getID()));
        EngagementManager.insertEngagement(app, new SessionEngagement());

        final UUID[] done = new UUID[1];
        DataCollectionUtils.syncWithServerIfNecessary(app, false, SyncSource.DataSyncJobService, uuid -> done[0] = uuid);
        await(() -> done[0] != null);

        JSONObject channels = server.uploads("api/channels").get(0);
        assertEquals(7, channels.getJSONObject("channel").getJSONArray("activities").getJSONObject(0).getInt("activity_type"));
        assertEquals("DataSyncJobService", channels.getString("syncSource"));
        assertEquals(42, server.uploads("api/channels").get(1).getJSONObject("channel").getJSONArray("steps").getJSONObject(0).getInt("steps"));
        assertEquals("AA:BB:CC:DD:EE:FF", server.uploads("api/logging/bluetooth").get(0).getJSONArray("items").getJSONObject(0).getString("address"));
        assertEquals("session", server.uploads("api/v1.1/logging/user_engagements").get(0).getJSONArray("items").getJSONObject(0).getString("type"));
        assertTrue(server.uploads("api/logging/wifi").isEmpty());
        for (String table : new String[]{"recognition", "table_steps_logging", "bluetooth_detected_devices", "lorvivel_engagements"}) {
            assertEquals(table, 0, DatabaseHelper.getInstance(app).countEntries(table));
        }
        assertTrue(preferences.getLongValue(SyncType.CHANNELS.name()) > 0);
    }

    @Test
    public void aFailedUploadKeepsTheRowsAndTheTypeStaysDue() throws Exception {
        preferences.setAccessToken("token-1");
        StepsLogTable.logSteps(app, 1700000060000L, 42, 0);
        server.stop();

        final UUID[] done = new UUID[1];
        SyncManager.getInstance().submit(app, SyncSource.DataSyncJobService, new SyncRequest(false, uuid -> done[0] = uuid, SyncType.CHANNELS));
        await(() -> done[0] != null);

        assertEquals(1, DatabaseHelper.getInstance(app).countEntries("table_steps_logging"));
        assertEquals(0, preferences.getLongValue(SyncType.CHANNELS.name()));
    }

    @Test
    public void nothingIsSyncedWithoutASession() throws Exception {
        StepsLogTable.logSteps(app, 1700000060000L, 42, 0);

        final UUID[] done = new UUID[1];
        SyncManager.getInstance().submit(app, SyncSource.DataSyncJobService, new SyncRequest(true, uuid -> done[0] = uuid, SyncType.CHANNELS));
        await(() -> done[0] != null);

        assertEquals(1, DatabaseHelper.getInstance(app).countEntries("table_steps_logging"));
        assertTrue(server.uploads("api/channels").isEmpty());
    }

    @Test
    public void anAttributeSavedWhileTheAttributesUploadWaitsForTheNextUpload() throws Exception {
        // the API server takes the attributes and answers once the test lets it
        CountDownLatch taken = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/api/v1/meps/braze/users/attributes", exchange -> {
            exchange.getRequestBody().readAllBytes();
            taken.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        api.start();
        preferences.setEnvironment(new EnvironmentRoute("http://127.0.0.1:" + api.getAddress().getPort() + "/", server.baseUrl(),
                LorvivelEnvironmentType.PRODUCTION, false));
        ServerConfig.reset();
        preferences.setAccessToken("token-1");
        preferences.setBrazeEnabled(true);
        EngagementPlatformAdapter.setEngagementAttribute(app, new EngagementUserAttribute.Builder().setParam("level", 3).build());

        final UUID[] done = new UUID[1];
        SyncManager.getInstance().submit(app, SyncSource.DataSyncJobService, new SyncRequest(true, uuid -> done[0] = uuid, SyncType.USER_ATTRS));
        await(() -> taken.getCount() == 0);
        EngagementPlatformAdapter.setEngagementAttribute(app, new EngagementUserAttribute.Builder().setParam("plan", "gold").build());
        answer.countDown();
        await(() -> done[0] != null);
        api.stop(0);

        JSONObject waiting = preferences.getUserAttributes().toJson();
        assertFalse(waiting.has("level"));
        assertEquals("gold", waiting.getString("plan"));
    }

    @Test
    public void secondarySyncUploadsLogsSensorsStatesEngineStatesAndMonitoring() throws Exception {
        signIn(new JSONObject().put("send_logs", true).put("logLevel", "ASSERT"));
        LogsTable.addLog(app, Logger.Category.DEFAULT, "Test", "hello");
        MiscEventsTable.getInstance();
        MiscEventsTable.recordEvent("ACTION_POWER_CONNECTED", null, app);
        DeviceStateTableHandler.insertValues(app, DeviceStateTableHandler.buildValues("battery", "low", "continuous"));
        SystemMonitor monitor = new SystemMonitor("test");
        monitor.setAction(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.WIFI);
        monitor.succeed(app, SystemMonitor.Info.COMPLETE);
        ActivityRecord walking = ActivityRecord.create(app, 7, 80);
        Tracker.getInstance(app).updateActivityChannelData(java.util.Collections.singletonList(walking));
        await(() -> !RatLogStore.getInstance().getUnsyncedEntries(app).isEmpty());

        final UUID[] done = new UUID[1];
        // the job's types, as SyncJobService submits them
        SyncManager.getInstance().submit(app, SyncSource.ScheduledSync, new SyncRequest(false, uuid -> done[0] = uuid,
                SyncType.DEBUG_LOGS, SyncType.RAT_LOGS, SyncType.SENSORS, SyncType.DEVICE_STATE, SyncType.USER_NODES,
                SyncType.GENERAL_COMMANDS, SyncType.MONITORING));
        await(() -> done[0] != null);

        JSONObject sensors = server.uploads("api/logging/sensors").get(0);
        assertEquals("s_power_states", sensors.getString("collection"));
        assertEquals("ACTION_POWER_CONNECTED", sensors.getJSONArray("items").getJSONObject(0).getString("event_type"));
        assertEquals("SyncSecondaryCollections", sensors.getString("syncSource"));
        String logs = server.uploads("api/logging/logs").toString();
        assertTrue(logs.contains("hello"));
        assertTrue(logs.contains("\"result\":\"SUCCEEDED\""));
        assertEquals("battery", server.uploads("api/logging/device_state").get(0).getJSONArray("items").getJSONObject(0).getString("stateName"));
        assertEquals(1, server.uploads("api/logging/ratatouille").get(0).getJSONArray("items").length());
        for (String table : new String[]{"logs", "misc_events", "device_state", "monitoring"}) {
            assertEquals(table, 0, DatabaseHelper.getInstance(app).countEntries(table));
        }
        assertTrue(RatLogStore.getInstance().getUnsyncedEntries(app).isEmpty());
    }

    @Test
    public void secondarySyncWaitsEightHoursBetweenUploads() throws Exception {
        signIn(new JSONObject().put("send_logs", true).put("logLevel", "ASSERT"));
        LogsTable.addLog(app, Logger.Category.DEFAULT, "Test", "hello");
        preferences.setLongValue(SyncType.DEBUG_LOGS.name(), System.currentTimeMillis() - 4 * 3600000L);

        final UUID[] done = new UUID[1];
        SyncManager.getInstance().submit(app, SyncSource.ScheduledSync, new SyncRequest(false, uuid -> done[0] = uuid, SyncType.DEBUG_LOGS));
        await(() -> done[0] != null);
        assertTrue(server.uploads("api/logging/logs").isEmpty());

        preferences.setLongValue(SyncType.DEBUG_LOGS.name(), System.currentTimeMillis() - 9 * 3600000L);
        done[0] = null;
        SyncManager.getInstance().submit(app, SyncSource.ScheduledSync, new SyncRequest(false, uuid -> done[0] = uuid, SyncType.DEBUG_LOGS));
        await(() -> done[0] != null);
        assertEquals(1, server.uploads("api/logging/logs").size());
    }

    @Test
    public void theDebugLogSyncEndsAfterTheRowsItFound() throws Exception {
        // at INFO each chunk the sync uploads logs lines of its own
        signIn(new JSONObject().put("send_logs", true).put("logLevel", "INFO"));
        for (int i = 0; i < 600; i++) {
            LogsTable.addLog(app, Logger.Category.DEFAULT, "Test", "line " + i);
        }

        final UUID[] done = new UUID[1];
        SyncManager.getInstance().submit(app, SyncSource.ScheduledSync, new SyncRequest(false, uuid -> done[0] = uuid, SyncType.DEBUG_LOGS));
        await(() -> done[0] != null);

        String uploaded = server.uploads("api/logging/logs").toString();
        assertTrue(uploaded.contains("\"line 0\"") && uploaded.contains("\"line 599\""));
        // the lines the upload logged wait for the next sync
        assertTrue(DatabaseHelper.getInstance(app).countEntries("logs") > 0);
    }
}
