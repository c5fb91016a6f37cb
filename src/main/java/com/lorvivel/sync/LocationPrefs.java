/*
 * Stores the current place as JSON in the private "LOCATION_HELPER_PREFS" file and reads it back.
 * It also tells this app's own receivers when the place changes, and asks the provider registry
 * for a fresh location. Everything is static; the singleton holds no state.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.core.data.providers.DataProvider;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationPrefs {
    protected static LocationPrefs instance;

    public static LocationPrefs getInstance() {
        if (instance == null) {
            instance = new LocationPrefs();
        }
        return instance;
    }

    /**
     * `commit` writes synchronously and replaces any stored place.
     */
    public static void saveCurrentPlace(Context ctx, PlaceEvent placeEvent) {
        ctx.getSharedPreferences("LOCATION_HELPER_PREFS", Context.MODE_PRIVATE).edit().putString("KEY_CURRENT_PLACE", placeEvent.toJson().toString()).commit();
    }

    public static void clearCurrentPlace(Context ctx) {
        // Clears the whole preferences file, not just the place key.
        ctx.getSharedPreferences("LOCATION_HELPER_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * `setPackage` keeps the broadcast inside this app. A null old or new place leaves its extra
     * out, so receivers must handle either one being missing.
     */
    public static void broadcastPlaceChange(Context ctx, PlaceEvent oldPlace, PlaceEvent newPlace, boolean isFirst) {
        Intent intent = new Intent("com.lorvivel.weave.ACTION_PLACE_CHANGED");
        if (oldPlace != null) {
            intent.putExtra("com.lorvivel.weave.EXTRA_OLD_PLACE", oldPlace.toJson().toString());
        }
        if (newPlace != null) {
            intent.putExtra("com.lorvivel.weave.EXTRA_NEW_PLACE", newPlace.toJson().toString());
        }
        intent.putExtra("com.lorvivel.weave.EXTRA_IS_FIRST_PLACE_UPDATE", isFirst);
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    public static boolean hasCurrentPlace(Context ctx) {
        String placeText = ctx.getSharedPreferences("LOCATION_HELPER_PREFS", Context.MODE_PRIVATE).getString("KEY_CURRENT_PLACE", null);
        if (placeText == null || TextUtils.isEmpty(placeText)) {
            return false;
        }
        return true;
    }

    /**
     * Falls back to a placeholder when nothing is stored, the JSON fails to parse, or the factory
     * returns null. The placeholder has start and end set to now, is marked as calculated on the
     * client, and has `Double.MAX_VALUE` for latitude and longitude, so callers can tell it apart
     * from a real fix.
     */
    public static PlaceEvent getCurrentPlace(Context ctx) {
        PlaceEvent ret = null;
        String placeText = ctx.getSharedPreferences("LOCATION_HELPER_PREFS", Context.MODE_PRIVATE).getString("KEY_CURRENT_PLACE", null);
        if (placeText != null) {
            try {
                ret = (PlaceEvent) EventFactory.create(ctx, new JSONObject(placeText));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (ret == null) {
            ret = new PlaceEvent();
            ret.startTime = System.currentTimeMillis();
            ret.endTime = System.currentTimeMillis();
            ret.calculatedOnClient = true;
            GooglePlace place = new GooglePlace();
            place.lat = Double.MAX_VALUE;
            place.lon = Double.MAX_VALUE;
            ret.setPlace(place);
        }
        return ret;
    }

    @RequiresApi(api = 18)
    public static void requestLocationUpdate(Context ctx) {
        new Intent(ctx, CommandService.class);
        // Asks the registry to sync the location provider; the result arrives asynchronously, if
        // at all, and nothing is returned here.
        DataProviderRegistry.getInstance().syncProvider(false, DataProvider.DataType.LOCATION, null);
    }
}
