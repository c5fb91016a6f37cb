/*
 * Uploads up to 500 system monitoring records as log entries and deletes the sent rows after a
 * successful response. loadDebugLogs turns each row of the monitoring table into an entry with its
 * row id and a content_dict of the action's fields. onResultSuccess passes the data array of
 * jsonPayload to deleteRange before handing over to the base class. The regular and fallback
 * intervals are both 50 minutes.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.monitoring.SystemMonitor;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MonitoringSync extends DebugLogsSync {

    protected MonitoringSync(Context context, SyncSource source, SyncListener listener) {
        super(context, source, listener);
    }

    /**
     * The byte argument is never read; it only selects this overload, which always sets force.
     */
    protected MonitoringSync(Context context, SyncSource source, SyncListener listener, byte b) { // Force sync version
        super(context, true, source, listener);
    }

    @Override
    public final SyncType getSyncType() {
        return SyncType.MONITORING;
    }

    @Override
    protected final long getIntervalMillis() {
        return 3000000; // 50m
    }

    @Override
    protected final long getFallbackIntervalMillis() {
        // Equal to getIntervalMillis, so the fallback interval is never shorter than the regular
        // one.
        return 3000000; // 50m
    }

    @Override
    protected final JSONArray loadDebugLogs() {
        MonitoringHelper monitoringHelper = new MonitoringHelper();
        JSONArray logs = new JSONArray();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        // Reads at most 500 rows ordered by _id ascending, so the oldest rows go first.
        Cursor cursor = databaseHelper.query("monitoring", null, null, null, "_id", "_id", "500");
        if (cursor == null) {
            // A null cursor yields an empty array.
            return logs;
        }
        while (cursor.moveToNext()) {
            SystemMonitor monitor = SystemMonitor.fromCursor(cursor);
            try {
                JSONObject monitorItem = new JSONObject();
                // The row _id is included as id in each entry, and deleteRange later receives
                // those entries.
                long updateSyncId = cursor.getLong(cursor.getColumnIndex("_id"));
                monitorItem.put("id", updateSyncId);
                monitorItem.put("timestamp", monitor.triggeredAt);
                monitorItem.put("category", Logger.Category.SYSTEM.name());
                monitorItem.put("source", Logger.Type.MONITORING.name());
                JSONObject monitorContentDict = new JSONObject();
                monitorContentDict.put("action_id", monitor.actionId);
                monitorContentDict.put("action", monitor.monitorAction.name());
                monitorContentDict.put("type", monitor.actionType.name());
                monitorContentDict.put("triggered_at", monitor.triggeredAt);
                monitorContentDict.put("trigger", monitor.trigger);
                monitorContentDict.put("ext_info", monitor.extInfo);
                monitorContentDict.put("result", monitor.actionResult.name());
                monitorItem.put("content_dict", monitorContentDict);
                logs.put(monitorItem);
            } catch (JSONException e) {
                // An entry that fails to build is left out and the loop continues with the next
                // row.
                e.printStackTrace();
            }
        }
        cursor.close();
        return logs;
    }

    @Override
    public final void onResultSuccess(BaseResponseData baseResponseData, Object object) {
        try {
            // Deletion runs before the base success handling; a JSON error skips the deletion, but
            // super is still called.
            JSONArray jsonArray = jsonPayload.getJSONArray("data");
            MonitoringHelper monitoringHelper = new MonitoringHelper();
            monitoringHelper.deleteRange(context, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onResultSuccess(baseResponseData, object);
    }}
