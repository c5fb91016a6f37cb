package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.ratatouille.OnRatatouilleFinishedListener;
import com.lorvivel.ratatouille.Ratatouille;
import com.lorvivel.ratatouille.RatatouilleClientCallback;
import com.lorvivel.ratatouille.RatatouilleConfig;
import com.lorvivel.ratatouille.RatatouilleEvent;
import com.lorvivel.ratatouille.RatatouillePersistence;
import com.lorvivel.ratatouille.RatatouilleResult;
import com.lorvivel.ratatouille.channels.ActivityRecognitionChannelData;
import com.lorvivel.ratatouille.channels.IRatatouilleChannelData;
import com.lorvivel.ratatouille.channels.RatatouilleChannelName;
import com.lorvivel.ratatouille.channels.RouterChannelData;
import com.lorvivel.ratatouille.channels.VisibleAccessPointsChannelData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns the on-device engine. Collectors hand it channel data; after each update the engine runs,
 * its state is kept (RatLogStore) and each event it detects is posted to the server (command 26),
 * as are events detected outside the engine.
 */
public final class Tracker implements OnRatatouilleFinishedListener {
    public static Tracker instance;
    public Context context;
    public Ratatouille ratatouille;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /** The engine's latest state. */
    public RatatouillePersistence cachedState;
    /** The engine's latest result. */
    public RatatouilleResult cachedData;

    private Tracker(Context context) {
        this.context = context.getApplicationContext();
        cachedState = RatLogStore.getInstance().getLast(this.context);
        ratatouille = new Ratatouille(new RatatouilleClientCallback() {
            @Override
            public void logMessage(String message) {
                Logger.log(Tracker.this.context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.RAT, "Tracker", "logMessage()", message);
            }
        }, new RatatouilleConfig(new JSONObject()), cachedState != null ? cachedState : new RatatouillePersistence(new JSONObject()));
    }

    public static synchronized Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker(context);
        }
        return instance;
    }

    public String getRatatouilleVersion() {
        return ratatouille == null ? null : ratatouille.getVersion();
    }

    /**
     * The activity as the engine's activity channel takes it.
     */
    public static JSONObject toChannelActivity(ActivityRecord record) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", record.activityType);
            json.put("name", record.name);
            json.put("confidence", record.confidence);
            json.put("timestamp", record.getTimestampSeconds());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void updateActivityChannelData(List<? extends ActivityRecord> records) {
        for (ActivityRecord record : records) {
            update(RatatouilleChannelName.ActivityRecognition, new ActivityRecognitionChannelData(toChannelActivity(record)));
        }
    }

    public void updateVisibleAccessPointsChannelData(List<ScanResult> results) {
        String routerBssid = DeviceNetworkUtils.getRouterBssid(context);
        long now = System.currentTimeMillis() / 1000;
        ArrayList<RouterChannelData> routers = new ArrayList<>();
        for (ScanResult result : results) {
            routers.add(new RouterChannelData(result.BSSID, DeviceNetworkUtils.stripQuotes(result.SSID), result.BSSID != null && result.BSSID.equals(routerBssid), result.level, now));
        }
        update(RatatouilleChannelName.VisibleAccessPoints, new VisibleAccessPointsChannelData(routers, now));
    }

    public void updateRouterChannelData(WifiInfo wifiInfo) {
        if (wifiInfo != null) {
            updateRouterChannelByAddress(wifiInfo.getBSSID(), DeviceNetworkUtils.stripQuotes(wifiInfo.getSSID()), wifiInfo.getRssi());
        }
    }

    public void updateRouterChannelByAddress(String bssid, String ssid, int rssi) {
        update(RatatouilleChannelName.Router, new RouterChannelData(bssid, ssid, true, rssi, System.currentTimeMillis() / 1000));
    }

    public void updateLocationChannelData(Location location) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("latitude", location.getLatitude());
        data.put("longitude", location.getLongitude());
        data.put("accuracy", location.getAccuracy());
        data.put("timestamp", location.getTime() / 1000);
        update(RatatouilleChannelName.Location, new MapChannelData(data));
    }

    public void updateMobileStepsChannelData(long start, long end, int steps) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("start", start / 1000);
        data.put("end", end / 1000);
        data.put("steps", steps);
        update(RatatouilleChannelName.MobileSteps, new MapChannelData(data));
    }

    public void updateChargerChannelData(boolean connected) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("connected", connected);
        data.put("timestamp", System.currentTimeMillis() / 1000);
        update(RatatouilleChannelName.Charger, new MapChannelData(data));
    }

    private void update(RatatouilleChannelName channel, IRatatouilleChannelData data) {
        if (ratatouille == null) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.RAT, "Tracker", "update()", "Ratatouille instance is null, cannot perform action");
            return;
        }
        ratatouille.updateChannelData(channel, data, null);
        ratatouille.executeAsync(this);
    }

    /**
     * Keeps the engine's state and result and posts the events it detected.
     */
    @Override
    public void onFinish(final RatatouilleResult result) {
        if (result == null || executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                cachedData = result;
                if (result.persistence != null) {
                    cachedState = result.persistence;
                    RatLogStore.getInstance().insert(context, result.persistence);
                }
                for (RatatouilleEvent ratatouilleEvent : result.events) {
                    DetectedEvent event = new DetectedEvent();
                    event.name = ratatouilleEvent.getEventCode();
                    event.unit = ratatouilleEvent.getName();
                    event.value = ratatouilleEvent.getConfidence();
                    event.timestamp = ratatouilleEvent.getTimestamp();
                    event.attributes = ratatouilleEvent.getMetadata();
                    onEventDetected(event, false);
                }
            }
        });
    }

    public void notifyEventReceived(DetectedEvent event, boolean isSimulation) {
        onEventDetected(event, isSimulation);
    }

    /**
     * Posts the event through command 26; a simulated event is posted as a test.
     */
    public void onEventDetected(DetectedEvent event, boolean isSimulation) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 26);
        intent.putExtra("com.lorvivel.android.EXTRA_NAME", event.name);
        intent.putExtra("com.neuea.android.EVENT_TIMESTAMP", event.timestamp);
        intent.putExtra("EVENT_DETECTION_SYSTEM_TIMESTAMP", System.currentTimeMillis() / 1000);
        intent.putExtra("EXTRA_SIMULATION_EVENT", isSimulation);
        intent.putExtra("EXTRA_RATATOUILLE_TYPE", event.unit);
        intent.putExtra("EXTRA_RATATOUILLE_VERSION", getRatatouilleVersion());
        if (event.attributes != null) {
            intent.putExtra("com.lorvivel.android.EXTRA_JSON_OBJECT", new JSONObject(event.attributes).toString());
        }
        CommandService.enqueueWork(context, intent);
    }

    /**
     * Channel data given as key-value pairs.
     */
    private static final class MapChannelData implements IRatatouilleChannelData {
        private final HashMap<String, Object> data;

        MapChannelData(HashMap<String, Object> data) {
            this.data = data;
        }

        @Override
        public JSONObject toJson() {
            return new JSONObject(data);
        }
    }
}
