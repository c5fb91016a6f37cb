package com.lorvivel.android.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sync.DatabaseHelper;
import com.lorvivel.sync.SensorData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the SDK's table handlers: the table's name, which rows are still to sync and how a row
 * becomes the JSON the server takes.
 */
public abstract class BaseTableHandler {

    /**
     * How much a table's data is worth keeping when the database grows too big; LOW goes first.
     */
    public enum Priority {
        LOW,
        MEDIUM,
        HIGH
    }

    protected abstract String getTableName();

    /**
     * Rows still to sync; null for all rows.
     */
    protected String getWhereClause() {
        return null;
    }

    protected String getUnsyncedSelection() {
        return getWhereClause();
    }

    protected String getGroupBy() {
        return null;
    }

    protected String getSortOrder() {
        return "id";
    }

    public String getColumns() {
        return "*";
    }

    /**
     * A row as the server takes it; tables override this or {@link #cursorToJson}.
     */
    public JSONObject toJson(Cursor cursor, SyncSource syncSource) {
        return cursorToJson(cursor, syncSource);
    }

    public JSONObject cursorToJson(Cursor cursor, SyncSource syncSource) {
        return null;
    }

    /**
     * The next batch (at most 500 rows) still to sync, leaving out rows whose source is
     * excludeSource.
     *
     * @return the rows' JSON with the first and last id taken, or null when there are none
     */
    public SensorData getUnsynced(Context context, String excludeSource, SyncSource syncSource) {
        String selection = getUnsyncedSelection();
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(excludeSource)) {
            selection = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + "source != ?";
            selectionArgs = new String[]{excludeSource};
        }
        Cursor cursor = DatabaseHelper.getInstance(context).query(getTableName(), null, selection, selectionArgs,
                getGroupBy(), getSortOrder(), "500");
        if (cursor == null) {
            return null;
        }
        try {
            JSONArray records = new JSONArray();
            long firstId = 0;
            long lastId = 0;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                lastId = cursor.getLong(cursor.getColumnIndex("id"));
                if (records.length() == 0) {
                    firstId = lastId;
                }
                JSONObject record = toJson(cursor, syncSource);
                if (record != null) {
                    records.put(record);
                }
            }
            return records.length() == 0 ? null : new SensorData(firstId, lastId, records);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the rows whose id lies in [startId, endId], once the server has them.
     */
    public int deleteRange(Context context, long startId, long endId) {
        return DatabaseHelper.getInstance(context).delete(getTableName(), "id BETWEEN ? AND ?",
                new String[]{String.valueOf(startId), String.valueOf(endId)});
    }

    /**
     * Deletes every row of the table.
     */
    public void clearTable(Context context) {
        DatabaseHelper.getInstance(context).delete(getTableName(), null, null);
    }
}
