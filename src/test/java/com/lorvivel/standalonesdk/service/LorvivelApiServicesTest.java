package com.lorvivel.standalonesdk.service;

import static com.lorvivel.standalonesdk.service.ApiClientSession.PUSH_TOKEN;
import static com.lorvivel.standalonesdk.service.ApiClientSession.await;
import static com.lorvivel.standalonesdk.service.ApiClientSession.subscription;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.ListView;

import com.cynevia.darioandroid.R;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.core.data.collectors.receivers.PowerBroadcastReceiver;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.dashboard.activity.EventSimulationActivity;
import com.lorvivel.dashboard.activity.PickersActivity;
import com.lorvivel.resources.device.Device;
import com.lorvivel.resources.device.DevicesRequestCallback;
import com.lorvivel.resources.device.DevicesResponseData;
import com.lorvivel.resources.insights.DailySummaryCallbacks;
import com.lorvivel.resources.insights.DailySummaryData;
import com.lorvivel.resources.insights.SleepProfileCallbacks;
import com.lorvivel.resources.insights.SleepProfileData;
import com.lorvivel.resources.place.AddPlaceListener;
import com.lorvivel.resources.place.PlaceNode;
import com.lorvivel.resources.situation.SituationCallbacks;
import com.lorvivel.resources.situation.SituationData;
import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.sdk.service.GetSubscriptionsCallbacks;
import com.lorvivel.sdk.service.SimulateEventCallBack;
import com.lorvivel.server.LorvivelApiStandIn;
import com.lorvivel.standalonesdk.events.LorvivelEvent;
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory;
import com.lorvivel.sync.AuthorizedAppsTable;
import com.lorvivel.sync.ContactGroupData;
import com.lorvivel.sync.ContactGroupInfo;
import com.lorvivel.sync.ContactSyncData;
import com.lorvivel.sync.DatabaseHelper;
import com.lorvivel.sync.DetectedEvent;
import com.lorvivel.sync.DeviceTableHandler;
import com.lorvivel.sync.EntryGroup;
import com.lorvivel.sync.EventDefinitionTableHandler;
import com.lorvivel.sync.GooglePlace;
import com.lorvivel.sync.LabelDefinitionsTable;
import com.lorvivel.sync.LabelEntry;
import com.lorvivel.sync.LocationPrefs;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.Node;
import com.lorvivel.sync.PendingCommandTableHandler;
import com.lorvivel.sync.PlaceEvent;
import com.lorvivel.sync.SyncManager;
import com.lorvivel.sync.SyncRequest;
import com.lorvivel.sync.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The SDK's services a host app calls once signed in, against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LorvivelApiServicesTest {

    private ApiClientSession session;
    private Application app;
    private LorvivelApiStandIn server;
    private LorvivelApiClient client;
    private String appUid;

    @Before
    public void setUp() throws Exception {
        session = new ApiClientSession();
        app = session.app;
        server = session.server;
        client = session.client;
        appUid = session.appUid;
        server.defineEvent(new JSONObject().put("name", "userLeftHome").put("state", 2).put("code", "E0001")
                .put("lorvivelId", "def-1").put("params", new JSONArray()));
        server.defineEvent(new JSONObject().put("name", "userWokeUp").put("state", 2).put("code", "E0033")
                .put("lorvivelId", "def-2").put("params", new JSONArray()));
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
    }

    @Test
    public void aSimulatedEventIsPushedToItsSubscriberWhoseFeedbackTheServerKeeps() throws Exception {
        String userId = session.signIn();
        final String[] identifier = new String[1];
        client.subscribeToEvent("userLeftHome", "acc42_push", subscription(identifier));
        await(() -> identifier[0] != null);

        final String[] result = new String[2];
        client.simulateAnEvent("userLeftHome", simulation(result));
        await(() -> result[0] != null);
        assertEquals("success", result[0]);
        assertTrue(server.eventsOf(userId).get(0).getBoolean("test"));

        final LorvivelEvent[] received = new LorvivelEvent[1];
        List<Map<String, String>> pushes = server.takePushes(PUSH_TOKEN);
        assertEquals(1, pushes.size());
        assertTrue(LorvivelPushCommandFactory.getInstance().isLorvivelPush(app, pushes.get(0), event -> received[0] = event));
        assertEquals("userLeftHome", received[0].getEventName());
        assertEquals("acc42_push", received[0].getIdentifier());

        client.sendFeedbackOnEvent(received[0].getLorvivelId(), false);
        await(() -> server.eventsOf(userId).get(0).getJSONArray("feedbacks").length() == 1);
        assertEquals("rejected", server.eventsOf(userId).get(0).getJSONArray("feedbacks").getString(0));

        // an event the server does not know comes back with the server's message
        result[0] = null;
        client.simulateAnEvent("noSuchEvent", simulation(result));
        await(() -> result[0] != null);
        assertEquals("Unknown event noSuchEvent", result[1]);
        assertEquals(1, server.eventsOf(userId).size());
    }

    @Test
    public void anEventPostedOfflineGoesWithTheNextPostAndLeavesThePendingCommands() throws Exception {
        String userId = session.signIn();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CommandService.handleWork(app, postEvent("userWokeUp"));
        assertEquals(1, PendingCommandTableHandler.getPendingCommands(app).size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        CommandService.handleWork(app, postEvent("userLeftHome"));
        await(() -> server.eventsOf(userId).size() == 2);
        assertEquals("userWokeUp", server.eventsOf(userId).get(1).getString("name"));
        assertTrue(PendingCommandTableHandler.getPendingCommands(app).isEmpty());
    }

    @Test
    public void theSimulationScreenListsTheKnownEventsAndPostsTheChosenOneAsATest() throws Exception {
        String userId = session.signIn();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what the sign-in started
        }
        assertTrue(client.simulateAnEvent());
        Intent started = shadowOf(app).getNextStartedActivity();
        EventSimulationActivity screen = Robolectric.buildActivity(EventSimulationActivity.class, started).setup().get();
        ListView events = screen.findViewById(com.lorvivel.standalonesdk.R.id.events_list);
        assertEquals(2, events.getAdapter().getCount());
        shadowOf(events).performItemClick(1);
        await(() -> server.eventsOf(userId).size() == 1);
        assertEquals("userWokeUp", server.eventsOf(userId).get(0).getString("name"));
        assertTrue(server.eventsOf(userId).get(0).getBoolean("test"));
    }

    @Test
    public void definitionsTheServerNoLongerListsAreForgottenByTheNextSync() throws Exception {
        session.signIn();
        EventDefinitionTableHandler definitions = EventDefinitionTableHandler.getInstance();
        assertEquals("userLeftHome", definitions.getEventDefinition(app, "E0001").mName);

        // the server retires every definition, and the next sync gets an empty list
        Field defined = LorvivelApiStandIn.class.getDeclaredField("eventDefinitions");
        defined.setAccessible(true);
        ((List<?>) defined.get(server)).clear();
        Intent sync = new Intent(app, CommandService.class);
        sync.putExtra("com.lorvivel.android.EXTRA_COMMAND", 55);
        CommandService.handleWork(app, sync);
        assertNull(definitions.getEventDefinition(app, "E0001"));
    }

    @Test
    public void theSubscriptionsAreListedFromTheServer() throws Exception {
        session.signIn();
        final String[] identifier = new String[1];
        client.subscribeToEvent("userLeftHome", "acc42_userLeftHome", "dario_webhooks", subscription(identifier));
        await(() -> identifier[0] != null);

        final List<AppSubscription> listed = new ArrayList<>();
        final boolean[] done = new boolean[1];
        client.getSubscriptions(new GetSubscriptionsCallbacks() {
            @Override
            public void onSuccess(List<AppSubscription> subscriptions) {
                listed.addAll(subscriptions);
                done[0] = true;
            }

            @Override
            public void onFailure(Bundle bundle, int errorCode) {
                fail("listing failed: " + errorCode);
            }
        });
        await(() -> done[0]);
        assertEquals(1, listed.size());
        assertEquals("acc42_userLeftHome", listed.get(0).identifier);
        assertEquals("userLeftHome", listed.get(0).eventName);
    }

    @Test
    public void theAppsPermissionsComeFromTheServerAndAreActiveForKnownEvents() throws Exception {
        final Object[] result = new Object[1];
        client.getAppPermissions(permissions(result));
        await(() -> result[0] != null);
        assertEquals(8, result[0]);

        server.setAppPermissions(appUid, new JSONArray()
                .put(new JSONObject().put("name", "userLeftHome").put("displayName", "Leaving home"))
                .put(new JSONObject().put("name", "userIsDriving")));
        session.signIn();
        await(() -> client.shouldSubscribeToEvent("userLeftHome"));
        result[0] = null;
        client.getAppPermissions(permissions(result));
        await(() -> result[0] != null);
        @SuppressWarnings("unchecked")
        ArrayList<Permission> permissions = new ArrayList<>((List<Permission>) result[0]);
        assertEquals("Leaving home", permissions.get(0).getDisplayName());

        permissions = client.getPermissionStatus(permissions);
        assertTrue(permissions.get(0).mIsActive);
        assertFalse(permissions.get(1).mIsActive);
    }

    @Test
    public void insightsAreAnsweredFromTheEventsTheDevicePosted() throws Exception {
        String userId = session.signIn();
        long wokeUp = 1700049600L; // 2023-11-15 12:00 UTC
        DetectedEvent event = new DetectedEvent();
        event.name = "E0033";
        event.unit = "userWokeUp";
        event.timestamp = wokeUp;
        Tracker.getInstance(app).onEventDetected(event, false);
        await(() -> server.eventsOf(userId).size() == 1);
        assertFalse(server.eventsOf(userId).get(0).getBoolean("test"));
        // an event of an hour before, posted after it, leaves the situation at the later one
        DetectedEvent earlier = new DetectedEvent();
        earlier.name = "E0001";
        earlier.unit = "userLeftHome";
        earlier.timestamp = wokeUp - 3600;
        Tracker.getInstance(app).onEventDetected(earlier, false);
        await(() -> server.eventsOf(userId).size() == 2);

        final Object[] situation = new Object[1];
        client.getUserSituation(new SituationCallbacks() {
            @Override
            public void onSuccess(SituationData data) {
                situation[0] = data;
            }

            @Override
            public void onFailure(Bundle bundle, int errorCode) {
                fail("situation failed: " + errorCode);
            }
        }, (wokeUp + 60) * 1000);
        await(() -> situation[0] != null);
        assertEquals("userWokeUp", ((SituationData) situation[0]).data.getString("lastEvent"));

        final Object[] summary = new Object[1];
        client.getDailySummary(wokeUp * 1000, new DailySummaryCallbacks() {
            @Override
            public void onSuccess(DailySummaryData data) {
                summary[0] = data;
            }

            @Override
            public void onFailure(Bundle bundle, int errorCode) {
                fail("summary failed: " + errorCode);
            }
        });
        await(() -> summary[0] != null);
        JSONObject day = ((DailySummaryData) summary[0]).data;
        assertEquals("2023-11-15", day.getString("date"));
        assertEquals("userWokeUp", day.getJSONArray("events").getString(0));

        final Object[] sleep = new Object[1];
        client.getSleepProfile((wokeUp - 86400) * 1000, (wokeUp + 86400) * 1000, new SleepProfileCallbacks() {
            @Override
            public void onSuccess(SleepProfileData data) {
                sleep[0] = data;
            }

            @Override
            public void onFailure(Bundle bundle, int errorCode) {
                fail("sleep profile failed: " + errorCode);
            }
        });
        await(() -> sleep[0] != null);
        assertEquals(wokeUp, ((SleepProfileData) sleep[0]).data.getJSONArray("wakeUps").getLong(0));
    }

    @Test
    public void anAddedPlaceIsLabelledOnTheServerAndFoundByItsLabel() throws Exception {
        server.defineLabel(new JSONObject().put("value", "home").put("displayName", "Home").put("lorvivelId", "label-home")
                .put("type", "location").put("priority", 1));
        String userId = session.signIn();
        await(() -> LabelDefinitionsTable.findDefinition(app, "home") != null);

        final Object[] result = new Object[1];
        assertFalse(client.addPlace("office", 32.085312, 34.781768, "Work", null, place(result)));
        assertEquals(20, result[0]);

        result[0] = null;
        assertTrue(client.addPlace("Home", 32.085312, 34.781768, "My home", " 1 Main St ", place(result)));
        await(() -> result[0] != null);
        String nodeId = ((PlaceNode) result[0]).nodeId;
        JSONObject stored = server.nodesOf(userId).get(nodeId);
        assertEquals("label-home", stored.getJSONArray("_labels").getJSONObject(0).getString("lorvivelId"));
        assertEquals("location", stored.getString("node_type"));

        List<PlaceNode> homes = client.getUserPlaceByLabelType("home");
        assertEquals(1, homes.size());
        assertEquals(nodeId, homes.get(0).nodeId);
    }

    @Test
    public void enteringAPlaceIsRecordedOnceTheSyncFencedIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server.defineLabel(new JSONObject().put("value", "home").put("displayName", "Home").put("lorvivelId", "label-home")
                .put("type", "location").put("priority", 1));
        session.signIn();
        await(() -> LabelDefinitionsTable.findDefinition(app, "home") != null);
        final Object[] result = new Object[1];
        assertTrue(client.addPlace("Home", 32.085312, 34.781768, "My home", null, place(result)));
        await(() -> result[0] != null);

        // a forced places sync (the hourly job runs the same) fences each place
        final boolean[] synced = new boolean[1];
        SyncManager.getInstance().submit(app, SyncSource.ScheduledSync, new SyncRequest(true, uuid -> synced[0] = true, SyncType.USER_NODES));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        await(() -> synced[0] && !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        shadowOf(locations).simulateLocation(fix(32.095, 34.781768));
        shadowOf(locations).simulateLocation(fix(32.08531, 34.78177));
        await(() -> rows("geofencing") == 1);
        try (Cursor row = DatabaseHelper.getInstance(app).query("geofencing", null, null, null, null, null, null)) {
            row.moveToFirst();
            assertEquals(((PlaceNode) result[0]).nodeId, row.getString(row.getColumnIndex("related_node_id")));
            assertEquals(1, row.getInt(row.getColumnIndex("is_entrance")));
        }
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void signingInSyncsTheKnownCapabilitiesAndTheAppsTheUserAuthorized() throws Exception {
        server.defineDevice(new JSONObject().put("id", 7).put("name", "googlefit").put("type", "service").put("vendor", "Google")
                .put("capabilities", new JSONArray().put(new JSONObject().put("lorvivelId", "cap-1").put("name", "steps"))));
        server.setAppPackage(appUid, "Dario", app.getPackageName());
        server.setAppPermissions(appUid, new JSONArray().put(new JSONObject().put("name", "userLeftHome")));
        session.signIn();
        await(() -> client.getKnownCapabilities().size() == 1 && AuthorizedAppsTable.getByAppId(app, appUid) != null);
        assertEquals("steps", client.getKnownCapabilities().get(0).getName());
        AuthorizedAppData authorized = AuthorizedAppsTable.getByAppId(app, appUid);
        assertEquals(app.getPackageName(), authorized.mPackageName);
        assertEquals("userLeftHome", authorized.mPermissions.get(0).getName());
    }

    @Test
    public void knownDevicesComeFromTheServerAndAddingOneOpensThePickers() throws Exception {
        ListView offered = openDevicePicker();
        final Object[] result = new Object[1];
        assertTrue(client.getKnownDevices(new DevicesRequestCallback() {
            @Override
            public void onSuccess(DevicesResponseData data) {
                result[0] = data;
            }

            @Override
            public void onFailure(int errorCode) {
                result[0] = errorCode;
            }
        }));
        await(() -> result[0] != null);
        assertEquals("googlefit", ((DevicesResponseData) result[0]).devices.get(0).getName());
        assertEquals("googlefit", ((Node) offered.getAdapter().getItem(1)).name);

        // the header row picks nothing and leaves the list open; the device's row adds it
        String userId = LorvivelPreferences.getInstance(app).getLorvivelId();
        shadowOf(offered).performItemClick(0);
        assertTrue(offered.isEnabled());
        shadowOf(offered).performItemClick(1);
        await(() -> server.nodesOf(userId).size() == 1);
        assertEquals("googlefit", server.nodesOf(userId).values().iterator().next().getString("name"));
    }

    @Test
    public void aDeviceThatCannotBeAddedLeavesThePickersOpenForAnotherPick() throws Exception {
        ListView offered = openDevicePicker();
        server.stop();
        shadowOf(offered).performItemClick(1);
        await(() -> offered.isEnabled() && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Signs in and opens the pickers that addDevice starts, offering the one device the server defines. */
    private ListView openDevicePicker() throws Exception {
        server.defineDevice(new JSONObject().put("id", 7).put("name", "googlefit").put("type", "service")
                .put("vendor", "Google").put("capabilities", new JSONArray()));
        session.signIn();
        // the device catalogue the sign-in synced
        await(() -> DeviceTableHandler.getAllDevices(app).size() == 1);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what the sign-in started
        }
        assertTrue(client.addDevice(picked -> { }));
        Intent pickers = shadowOf(app).getNextStartedActivity();
        assertEquals(PickersActivity.class.getName(), pickers.getComponent().getClassName());
        PickersActivity screen = Robolectric.buildActivity(PickersActivity.class, pickers).setup().get();
        ListView offered = screen.findViewById(com.lorvivel.standalonesdk.R.id.picker_list);
        await(() -> offered.getAdapter() != null && offered.getAdapter().getCount() == 2);
        return offered;
    }

    @Test
    public void aStoredDeviceKeepsTheArgsOfEachActionEventAndTriggerWithTheirConstraints() throws Exception {
        Device band = new Device(9, "band", "wearable", "Acme", null, null, null);
        ContactSyncData vibrate = new ContactSyncData();
        vibrate.title = "vibrate";
        vibrate.entries = arg("seconds");
        LabelEntry atMost = new LabelEntry();
        atMost.label = "<=";
        atMost.icon = "10";
        vibrate.entries.get(0).entries.add(atMost);
        band.actions.add(vibrate);
        ContactGroupInfo tapped = new ContactGroupInfo();
        tapped.title = "tapped";
        tapped.entries = arg("times");
        band.events.add(tapped);
        ContactGroupData heartRate = new ContactGroupData();
        heartRate.title = "heartRate";
        heartRate.tags = new ArrayList<>();
        heartRate.entries = arg("bpm");
        band.triggers.add(heartRate);
        DeviceTableHandler.insertDevice(app, band);

        Device stored = DeviceTableHandler.getDeviceByName(app, "band");
        assertEquals(1, stored.actions.get(0).entries.size());
        assertEquals("seconds", stored.actions.get(0).entries.get(0).title);
        assertEquals("10", stored.actions.get(0).entries.get(0).entries.get(0).icon);
        assertEquals(1, stored.events.get(0).entries.size());
        assertEquals("times", stored.events.get(0).entries.get(0).title);
        assertEquals(1, stored.triggers.get(0).entries.size());
        assertEquals("bpm", stored.triggers.get(0).entries.get(0).title);
    }

    private static ArrayList<EntryGroup> arg(String title) {
        EntryGroup arg = new EntryGroup();
        arg.title = title;
        arg.entries = new ArrayList<>();
        ArrayList<EntryGroup> args = new ArrayList<>();
        args.add(arg);
        return args;
    }

    @Test
    public void pickingTheCurrentPlaceAddsItAndClosesEveryProgressDialog() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String userId = session.signIn();
        PlaceEvent here = new PlaceEvent();
        GooglePlace place = new GooglePlace();
        place.name = "Corner cafe";
        place.formattedAddress = "1 Main St";
        place.lat = 32.085312;
        place.lon = 34.781768;
        here.setPlace(place);
        LocationPrefs.saveCurrentPlace(app, here);

        // no places search service here: the list is made offline, from the current place alone
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent pickers = new Intent(app, PickersActivity.class).putExtra("com.lorvivel.android.PICKERS_SELECTION", Consts.PickersSelection.Places.ordinal());
        PickersActivity screen = Robolectric.buildActivity(PickersActivity.class, pickers).setup().get();
        ListView offered = screen.findViewById(com.lorvivel.standalonesdk.R.id.picker_list);
        await(() -> offered.getAdapter() != null && offered.getAdapter().getCount() == 2);
        shadowOf(connectivity).setActiveNetworkInfo(online);

        shadowOf(offered).performItemClick(1);
        await(() -> server.nodesOf(userId).size() == 1);
        await(() -> screen.isFinishing());
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aSimulationThatGetsNoAnswerIsReportedAsFailed() throws Exception {
        session.signIn();
        server.stop();
        final String[] result = new String[2];
        client.simulateAnEvent("userLeftHome", simulation(result));
        await(() -> result[0] != null);
        assertEquals("Unknown error type", result[1]);
    }

    @Test
    public void thePushRegistrationAndTheExternalIdReachTheServer() throws Exception {
        String userId = session.signIn();
        client.registerFirebaseToken("refreshed-push-token");
        await(() -> "refreshed-push-token".equals(server.user(userId).optString("pushToken")));

        assertFalse(client.setExternalId("not valid!"));
        assertTrue(client.setExternalId("member_42"));
        await(() -> "member_42".equals(server.user(userId).optString("externalId")));
    }

    @Test
    public void unpluggingTheChargerInTheMorningPostsOneWakeUpADay() throws Exception {
        String userId = session.signIn();
        LorvivelPreferences.getInstance(app).setLoginTime(System.currentTimeMillis() - 86400000L);
        TimeZone original = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // a zone where it is now eight in the morning
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", (8 - utcHour + 36) % 24 - 12)));
        try {
            new PowerBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
            assertEquals(1, rows("recognition"));
            await(() -> server.eventsOf(userId).size() == 1);
            assertEquals("userWokeUp", server.eventsOf(userId).get(0).getString("name"));

            new PowerBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
            assertEquals(1, rows("recognition"));
        } finally {
            TimeZone.setDefault(original);
        }
    }

    private int rows(String table) {
        try (Cursor cursor = DatabaseHelper.getInstance(app).query(table, null, null, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private Intent postEvent(String name) {
        Intent intent = new Intent(app, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 26);
        intent.putExtra("com.lorvivel.android.EXTRA_NAME", name);
        return intent;
    }

    private static SimulateEventCallBack simulation(final String[] result) {
        return new SimulateEventCallBack() {
            @Override
            public void onSuccess(String eventName) {
                result[0] = "success";
            }

            @Override
            public void onFailure(String eventName, String message) {
                result[1] = message;
                result[0] = "failure";
            }
        };
    }

    private static GetPermissionsRequestCallbacks permissions(final Object[] result) {
        return new GetPermissionsRequestCallbacks() {
            @Override
            public void onSuccess(List<Permission> permissions) {
                result[0] = permissions;
            }

            @Override
            public void onFailure(Bundle bundle, int errorCode) {
                result[0] = errorCode;
            }

            @Override
            public android.os.IBinder asBinder() {
                return null;
            }
        };
    }

    private static AddPlaceListener place(final Object[] result) {
        return new AddPlaceListener() {
            @Override
            public void onSuccess(PlaceNode placeNode) {
                result[0] = placeNode;
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                result[0] = errorCode;
            }
        };
    }
}
