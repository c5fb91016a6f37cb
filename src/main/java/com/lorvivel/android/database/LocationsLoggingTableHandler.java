package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The location log ("location_loging"): one row per location fix, with what asked for it.
 */
public class LocationsLoggingTableHandler extends BaseTableHandler {

    private static LocationsLoggingTableHandler instance;

    /**
     * What asked for a fix. Passed by ordinal in intent extras.
     */
    public enum LocationSource {
        none,
        continuous,
        onDemand,
        otherApps
    }

    public static synchronized LocationsLoggingTableHandler getInstance() {
        if (instance == null) {
            instance = new LocationsLoggingTableHandler();
        }
        return instance;
    }

    public static ContentValues createContentValues(Context context, Location location, LocationSource source) {
        ContentValues values = new ContentValues();
        values.put("timestamp", location.getTime());
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("accuracy", location.getAccuracy());
        values.put("altitude", location.getAltitude());
        values.put("speed", location.getSpeed());
        values.put("provider", location.getProvider());
        values.put("source", source.name());
        values.put("timezone", TimeZone.getDefault().getID());
        return values;
    }

    @Override
    protected String getTableName() {
        return "location_loging";
    }

    @Override
    public JSONObject cursorToJson(Cursor cursor, SyncSource syncSource) {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", cursor.getDouble(cursor.getColumnIndex("latitude")));
            json.put("longitude", cursor.getDouble(cursor.getColumnIndex("longitude")));
            json.put("accuracy", cursor.getDouble(cursor.getColumnIndex("accuracy")));
            json.put("altitude", cursor.getDouble(cursor.getColumnIndex("altitude")));
            json.put("speed", cursor.getDouble(cursor.getColumnIndex("speed")));
            json.put("provider", cursor.getString(cursor.getColumnIndex("provider")));
            json.put("source", cursor.getString(cursor.getColumnIndex("source")));
            json.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")) / 1000L);
            json.put("timezone", cursor.getString(cursor.getColumnIndex("timezone")));
            if (syncSource != null) {
                json.put("syncSource", syncSource);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
