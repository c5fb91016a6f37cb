package com.lorvivel.core.data.collectors.receivers;

import static com.lorvivel.standalonesdk.service.ApiClientSession.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.wifi.WifiManager;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerInitializer;

import com.google.android.gms.location.LocationResult;
import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.core.environment.LorvivelEnvironmentType;
import com.lorvivel.sync.AndroidKeyStoreStandIn;
import com.lorvivel.sync.DatabaseHelper;
import com.lorvivel.sync.EnvironmentRoute;
import com.lorvivel.sync.EventFactory;
import com.lorvivel.sync.LocationPrefs;
import com.lorvivel.sync.LorvivelInputStandIn;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.PlaceEvent;
import com.lorvivel.sync.ServerConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

/**
 * A location fix from the fused location provider, as its pending intent delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLocationReceiverTest {

    private Application app;
    private LorvivelInputStandIn server;
    private LorvivelPreferences preferences;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        app = RuntimeEnvironment.getApplication();
        if (WorkManager.getInstance() == null) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        server = new LorvivelInputStandIn();
        preferences = LorvivelPreferences.getInstance(app);
        preferences.setEnvironment(new EnvironmentRoute(server.baseUrl(), server.baseUrl(), LorvivelEnvironmentType.PRODUCTION, false));
        ServerConfig.reset();
        preferences.setAccessToken("token-1");
    }

    @After
    public void tearDown() {
        server.stop();
        preferences.resetPreferences();
        DatabaseHelper.reset(app);
    }

    @Test
    public void aSilentPushFixIsLoggedSentAsAChannelAndThenDropped() throws Exception {
        Location fix = new Location("fused");
        fix.setLatitude(32.0853);
        fix.setLongitude(34.7818);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis());
        Intent intent = new Intent("com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_SILENT_PUSH_WITH_SYNC");
        intent.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(fix)));

        new GoogleLocationReceiver().onReceive(app, intent);
        await(() -> !server.uploads("api/channels").isEmpty());

        JSONArray geolocations = server.uploads("api/channels").get(0).getJSONObject("channel").getJSONArray("geolocations");
        assertEquals(1, geolocations.length());
        assertEquals(32.0853, geolocations.getJSONObject(0).getDouble("latitude"), 1e-6);
        assertEquals("onDemand", geolocations.getJSONObject(0).getString("source"));
        await(() -> LocationsLoggingTableHandler.getInstance().getUnsynced(app, null, null) == null);
    }

    @Test
    public void aFixWithAnOldTimeIsLoggedAtTheTimeItArrives() throws Exception {
        // the device has been up for five hours
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        Location fix = new Location("fused");
        fix.setLatitude(32.0853);
        fix.setLongitude(34.7818);
        fix.setTime(System.currentTimeMillis() - 3600000L);
        Intent intent = new Intent("com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_SILENT_PUSH_WITH_SYNC");
        intent.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(fix)));

        new GoogleLocationReceiver().onReceive(app, intent);
        await(() -> !server.uploads("api/channels").isEmpty());

        long timestamp = server.uploads("api/channels").get(0).getJSONObject("channel").getJSONArray("geolocations").getJSONObject(0).getLong("timestamp");
        assertEquals(System.currentTimeMillis() / 1000, timestamp, 60);
        await(() -> LocationsLoggingTableHandler.getInstance().getUnsynced(app, null, null) == null);
    }

    @Test
    public void theCurrentPlaceThatFixesUpdateIsStoredWithItsMinuteCalories() throws Exception {
        // a place event with per-minute calories and no insights
        LocationPrefs.saveCurrentPlace(app, (PlaceEvent) EventFactory.create(app, new JSONObject().put("type", "place")
                .put("minuteByMinute", new JSONObject().put("calories", new JSONArray().put(2).put(3)))));
        assertArrayEquals(new int[]{2, 3}, LocationPrefs.getCurrentPlace(app).minuteCalories);
    }

    @Test
    public void eachLocationUpdateRecordsTheWifiStateWhenItChanged() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // the provider's update of the location's availability, which carries no fix
        Intent intent = new Intent("com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.LOCATION_UPDATE");
        for (final String state : new String[]{"off", "on"}) {
            wifi.setWifiEnabled(state.equals("on"));
            new GoogleLocationReceiver().onReceive(app, intent);
            await(() -> {
                try (Cursor rows = DatabaseHelper.getInstance(app).query("device_state", null, "state_name = 'wifi' AND state_value = ?",
                        new String[]{state}, null, null, null)) {
                    return rows.getCount() == 1;
                }
            });
        }
    }
}
