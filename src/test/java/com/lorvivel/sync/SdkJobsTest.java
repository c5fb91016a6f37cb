package com.lorvivel.sync;

import static com.lorvivel.standalonesdk.service.ApiClientSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PersistableBundle;

import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.service.DataSyncJobService;
import com.lorvivel.android.service.SyncJobService;
import com.lorvivel.core.environment.LorvivelEnvironmentType;
import com.lorvivel.networkproxy.sync.DelayedSync;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's command queue, its receiver and the start of data collection, against the input
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    private Application app;
    private LorvivelInputStandIn server;
    private LorvivelPreferences preferences;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        app = RuntimeEnvironment.getApplication();
        if (androidx.work.WorkManager.getInstance() == null) {
            // the provider the manifest declares, which starts WorkManager with the app
            org.robolectric.Robolectric.setupContentProvider(androidx.work.impl.WorkManagerInitializer.class);
        }
        server = new LorvivelInputStandIn();
        preferences = LorvivelPreferences.getInstance(app);
        preferences.setEnvironment(new EnvironmentRoute(server.baseUrl(), server.baseUrl(), LorvivelEnvironmentType.PRODUCTION, false));
        ServerConfig.reset();
        preferences.setAccessToken("token-1");
        StepsLogTable.logSteps(app, 1700000060000L, 42, 0);
    }

    @After
    public void tearDown() {
        server.stop();
        preferences.resetPreferences();
        DatabaseHelper.reset(app);
    }

    @Test
    public void theChannelsCommandSyncsTheChannels() throws Exception {
        Intent intent = new Intent(app, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 8);
        CommandService.handleWork(app, intent);
        await(() -> DatabaseHelper.getInstance(app).countEntries("table_steps_logging") == 0);
        assertEquals(42, server.uploads("api/channels").get(0).getJSONObject("channel").getJSONArray("steps").getJSONObject(0).getInt("steps"));
    }

    @Test
    public void aDelayedSyncJobSyncsItsTypesAndThenFinishes() throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putStringArray("types", new String[]{"channels"});
        DelayedSync job = org.robolectric.Robolectric.buildService(DelayedSync.class).create().get();
        assertTrue(job.onStartJob(new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null)));
        await(() -> shadowOf(job).getIsJobFinished());
        JSONObject upload = server.uploads("api/channels").get(0);
        assertEquals("DelayedSync", upload.getString("syncSource"));
        assertEquals(42, upload.getJSONObject("channel").getJSONArray("steps").getJSONObject(0).getInt("steps"));
        assertEquals(0, DatabaseHelper.getInstance(app).countEntries("table_steps_logging"));

        // a job without types has nothing to run
        extras.putStringArray("types", new String[]{"no_such_type"});
        assertFalse(job.onStartJob(new JobParameters(null, null, 2, extras, null, null, 0, false, false, false, null, null, null)));
    }

    @Test
    public void commandsSentOfflineAreKeptAsPendingAndComeBackAsThemselves() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 26);
        intent.putExtra("com.lorvivel.android.EXTRA_NAME", "E0033");
        CommandService.handleWork(app, intent);
        Intent labels = new Intent(app, CommandService.class);
        labels.putExtra("com.lorvivel.android.EXTRA_COMMAND", 3);
        CommandService.handleWork(app, labels);

        List<ServiceCommand> pending = PendingCommandTableHandler.getPendingCommands(app);
        assertEquals(2, pending.size());
        JSONObject stored = pending.get(0).toJson();
        assertEquals(26, stored.getInt("command"));
        assertEquals("E0033", stored.getString("name"));
        assertTrue(pending.get(0) instanceof PostEventCommand);
        assertTrue(pending.get(1) instanceof GetLabelsCommand);
    }

    @Test
    public void theReceiverRunsTheRawSyncWhenOneIsRequired() throws Exception {
        new LorvivelReceiver().onReceive(app, new Intent("com.lorvivel.android.ACTION_DATA_SYNC_REQUIRED"));
        await(() -> DatabaseHelper.getInstance(app).countEntries("table_steps_logging") == 0);
        assertEquals("ErrorCantExtractSource", server.uploads("api/channels").get(0).getString("syncSource"));
    }

    @Test
    public void startingTheServicesSchedulesBothSyncsAndStoppingCancelsThem() throws Exception {
        ServiceController.startServices(app);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Map<Integer, JobInfo> jobs = new HashMap<>();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            jobs.put(job.getId(), job);
        }
        assertEquals(DataSyncJobService.class.getName(), jobs.get(802160642).getService().getClassName());
        assertEquals(25 * 60 * 1000L, jobs.get(802160642).getIntervalMillis());
        assertEquals(SyncJobService.class.getName(), jobs.get(802160645).getService().getClassName());
        assertEquals(3600000L, jobs.get(802160645).getIntervalMillis());

        ServiceController.stopServices(app);
        List<Integer> left = new ArrayList<>();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            left.add(job.getId());
        }
        assertTrue(left.toString(), !left.contains(802160642) && !left.contains(802160645));
    }

    @Test
    public void routingStoresTheServersDiscoveredForTheApp() throws Exception {
        server.route("app-1", "https://api.example.test/v2", "https://input.example.test/");
        preferences.getPreferences().edit().putString("ENV_DISCOVERY_URL", server.baseUrl() + "discover?uid=").commit();
        final Object[] result = new Object[1];
        new EnvironmentRouter(app).requestRouting("app-1", route(result));
        await(() -> result[0] != null);
        assertEquals("https://api.example.test/v2/", ServerConfig.getApiUrl(app));
        assertEquals("https://input.example.test/", ServerConfig.getRedirectUrl(app));

        result[0] = null;
        new EnvironmentRouter(app).requestRouting("app-2", route(result));
        await(() -> result[0] != null);
        assertEquals(404, result[0]);
        assertEquals("https://api.example.test/v2/", ServerConfig.getApiUrl(app));
    }

    @Test
    public void aWifiScanStoresTheVisibleAccessPoints() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("Home", "aa:bb:cc:00:11:22", "", -40, 2412)));

        assertTrue(new VisibleApsCollector(app).start());
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        await(() -> DatabaseHelper.getInstance(app).countEntries("visible_access_points") > 0);

        SensorData stored = AccessPointTable.getInstance().getUnsynced(app, null, SyncSource.ScheduledSync);
        assertTrue(stored.records.toString(), stored.records.toString().contains("aa:bb:cc:00:11:22"));
    }

    private static RouteCallback route(final Object[] result) {
        return new RouteCallback() {
            @Override
            public void onRouteReceived(EnvironmentRoute environmentRoute) {
                result[0] = environmentRoute;
            }

            @Override
            public void onRouteFailed(int errorCode, String error) {
                result[0] = errorCode;
            }
        };
    }
}
