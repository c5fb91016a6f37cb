package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;

import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationUpdateHandler {
    /**
     * In order: records battery level, parses and logs the fix, stores it in the database,
     * optionally forces a sync, updates the current place, then saves the fix as the last
     * location.
     */
    public static void handleLocationUpdate(Map<String, Object> extras, Context context) {
        Logger logger = Logger.getInstance(context);
        // Registering a null receiver returns the last sticky battery broadcast without
        // subscribing.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra("level", -1);
            int scale = batteryStatus.getIntExtra("scale", -1);
            // Stored as a fraction, so level 45 with scale 100 gives 0.45. Missing extras (-1) or
            // a zero scale skip the write.
            if (level >= 0 && scale > 0) {
                float batteryPct = (float) level / scale;
                LorvivelPreferences.getInstance(context).getEditor().putFloat("com.lorvivel.android.KEY_BATTERY_LEVEL", batteryPct).commit();
            }
        }

        try {
            // The fix arrives as a JSON string. A malformed one throws JSONException, which ends
            // the handler after the battery write.
            JSONObject json = new JSONObject((String) extras.get("com.lorvivel.android.location.ACTION_LOCATION_CHANGE"));
            Location location = new Location(json.getString("provider"));
            location.setLongitude(json.getDouble("longitude"));
            // The key must be read exactly as spelled here to match the sender.
            location.setLatitude(json.getDouble("lattitude"));
            location.setTime(json.getLong("time"));
            long time = location.getTime();
            logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.LOCATION, "LorvivelLocationHandler", "handleLocationUpdate()", (String) null);
            // A timestamp that is not recent is replaced by the current wall-clock time.
            if (!TimeUtils.isRecent(time)) {
                location.setTime(System.currentTimeMillis());
            }

            Tracker.getInstance(context.getApplicationContext()).updateLocationChannelData(location);
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            String source = (String) extras.get("com.lorvivel.android.location.ACTION_LOCATION_CHANGE_SOURCE");
            String logMessage = "location update: lng = " + lng + " lat = " + lat + " accuracy " + location.getAccuracy() + " time = " + location.getTime() + " source = " + source;
            logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.LOCATION, "LorvivelLocationHandler", "handleLocationUpdate()", logMessage);
            // The value must be an Integer. An absent key or an index past the enum's end maps to
            // LocationSource.none.
            int locationSourceIndex = extras.containsKey("LOCATION_UPDATE_SOURCE") ? ((Integer) extras.get("LOCATION_UPDATE_SOURCE")).intValue() : -1;
            LocationsLoggingTableHandler.LocationSource locationSource = locationSourceIndex != -1 && locationSourceIndex < LocationsLoggingTableHandler.LocationSource.values().length ? LocationsLoggingTableHandler.LocationSource.values()[locationSourceIndex] : LocationsLoggingTableHandler.LocationSource.none;
            LocationsLoggingTableHandler.getInstance();
            ContentValues dbRow = LocationsLoggingTableHandler.createContentValues(context, location,
                    locationSource == null ? LocationsLoggingTableHandler.LocationSource.none : locationSource);
            DatabaseHelper.getInstance(context).insert("location_loging", dbRow);
            // A forced sync needs both a Boolean force flag and an Integer source. A source index
            // of -1 maps to NotDefined. A wrongly typed extra throws ClassCastException, which the
            // JSONException handler does not catch.
            boolean forceSync = extras.containsKey("com.lorvivel.android.EXTRA_FORCE_SYNC") ? ((Boolean) extras.get("com.lorvivel.android.EXTRA_FORCE_SYNC")).booleanValue() : false;
            boolean placeChanged = true;
            if (forceSync && extras.containsKey("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE")) {
                int syncSourceIndex = extras.containsKey("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE") ? ((Integer) extras.get("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE")).intValue() : -1;
                SyncSource syncSource = syncSourceIndex == -1 ? SyncSource.NotDefined : SyncSource.values()[syncSourceIndex];
                SyncManager.getInstance().sync(context.getApplicationContext(), true, syncSource, SyncType.SILENT_PUSH_LOCATION);
            }

            // The current place is only updated for fixes accurate to 50 m or better.
            if (location.getAccuracy() <= 50.0F) {
                LocationPrefs.getInstance();
                boolean noCurrentPlace = !LocationPrefs.hasCurrentPlace(context);
                PlaceEvent oldPlaceEvent = LocationPrefs.getCurrentPlace(context);
                // Built from the old event's JSON, so fields that are not set below carry over.
                PlaceEvent newPlace = (PlaceEvent) EventFactory.create(context, oldPlaceEvent.toJson());
                ArrayList<Node> places = BroadcastHelper.findNearbyPlaces(context, lng, lat);
                if (!places.isEmpty()) {
                    Node place = places.get(0);
                    // A different node restarts startTime, and the same node counts as unchanged.
                    // With no old node, the fix counts as changed without resetting startTime.
                    if (oldPlaceEvent.node != null) {
                        if (!place.equals(oldPlaceEvent.node)) {
                            newPlace.startTime = System.currentTimeMillis();
                        } else {
                            placeChanged = false;
                        }
                    }

                    newPlace.node = place;
                    newPlace.getKey();
                } else if (PlaceResolver.distanceMeters(oldPlaceEvent.latitude, oldPlaceEvent.longitude, lat, lng) >= 50.0F) {
                    newPlace.startTime = System.currentTimeMillis();
                    newPlace.endTime = System.currentTimeMillis();
                    GooglePlace googlePlace = new GooglePlace();
                    googlePlace.lat = lat;
                    googlePlace.lon = lng;
                    newPlace.setPlace(googlePlace);
                } else {
                    placeChanged = false;
                }

                // endTime is refreshed and the place is saved on every accurate fix. The broadcast
                // fires only on a change or when no place was stored before.
                newPlace.endTime = System.currentTimeMillis();
                LocationPrefs.saveCurrentPlace(context, newPlace);
                if (placeChanged || noCurrentPlace) {
                    LocationPrefs.broadcastPlaceChange(context, oldPlaceEvent, newPlace, noCurrentPlace);
                }
            }

            LocationSample sample = LocationSample.fromLocation(location);
            // Saved even when the fix fails the accuracy test. apply() writes asynchronously.
            context.getSharedPreferences("LOCATION_PREFS_NAME", Context.MODE_PRIVATE).edit().putString("KEY_LOCATION", sample.toJson().toString()).apply();
        } catch (JSONException e) {
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.DATA, "LocationLogic", "handleLocationUpdate()", e);
        }

    }

    /**
     * Returns null when nothing is stored or the stored value fails to parse. Errors are logged,
     * not thrown.
     */
    public static LocationSample getLastKnownLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LOCATION_PREFS_NAME", Context.MODE_PRIVATE);

        try {
            String stored = prefs.getString("KEY_LOCATION", (String) null);
            if (stored == null) {
                return null;
            } else {
                JSONObject json = new JSONObject(stored);
                return LocationSample.fromJson(json);
            }
        } catch (Exception e) {
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.SERVICE, "LorvivelLocationHandler", "getLastKnownLocation()", e);
            return null;
        }
    }
}
