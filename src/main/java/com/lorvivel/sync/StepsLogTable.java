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

    /**
     * Lazily created single instance.
     */
    public static StepsLogTable getInstance() {
        if (instance == null) {
            instance = new StepsLogTable();
        }
        return instance;
    }

    @Override
    public final JSONObject toJson(Cursor cursor, SyncSource syncSource) {
        try {
            JSONObject jSONObject = new JSONObject();
            long j = cursor.getLong(cursor.getColumnIndex("timestamp"));
            int i = cursor.getInt(cursor.getColumnIndex("steps_count"));
            int i2 = cursor.getInt(cursor.getColumnIndex("steps_filtering"));
            jSONObject.put("timestamp", j / 1000);
            jSONObject.put("steps", i);
            jSONObject.put("filterApplied", i2);
            if (syncSource != null) {
                // syncSource is added only when one is given.
                jSONObject.put("syncSource", syncSource);
            }
            return jSONObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * j is the timestamp in milliseconds, because toJson divides it by 1000. i is the step count
     * and i2 the filtering value.
     */
    public static void logSteps(Context context, long j, int i, int i2) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("steps_count", Integer.valueOf(i));
        contentValues.put("timestamp", Long.valueOf(j));
        contentValues.put("steps_filtering", Integer.valueOf(i2));
        DatabaseHelper.getInstance(context).insert("table_steps_logging", contentValues);
    }
}
