/*
 * Stores step-count samples in the "table_steps_logging" table and turns each row into JSON for
 * sync. It is a lazily created single instance built on BaseTableHandler.
 */
package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public final class StepsLogTable extends BaseTableHandler {
    private static StepsLogTable instance;

    @Override
    protected final String getTableName() {
        return "table_steps_logging";
    }

    public static StepsLogTable getInstance() {
        if (instance == null) {
            instance = new StepsLogTable();
        }
        return instance;
    }

    @Override
    public final JSONObject toJson(Cursor cursor, SyncSource syncSource) {
        try {
            JSONObject json = new JSONObject();
            long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            int stepsCount = cursor.getInt(cursor.getColumnIndex("steps_count"));
            int filtering = cursor.getInt(cursor.getColumnIndex("steps_filtering"));
            // Milliseconds become whole seconds by integer division, for example 12345 ms gives
            // 12.
            json.put("timestamp", timestamp / 1000);
            json.put("steps", stepsCount);
            json.put("filterApplied", filtering);
            // The sync source is added only when one is given.
            if (syncSource != null) {
                json.put("syncSource", syncSource);
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error yields null instead of an object, so callers must check for null.
            return null;
        }
    }

    /**
     * timestamp is in milliseconds, because toJson divides it by 1000.
     */
    public static void logSteps(Context context, long timestamp, int stepsCount, int filtering) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("steps_count", stepsCount);
        contentValues.put("timestamp", timestamp);
        contentValues.put("steps_filtering", filtering);
        // Inserts through the shared DatabaseHelper into the same table that getTableName names.
        DatabaseHelper.getInstance(context).insert("table_steps_logging", contentValues);
    }
}
