package com.lorvivel.sync;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the logs table as {"data": [...]}, at most 500 rows per chunk, to api/logging/logs and
 * deletes each accepted id range, until no row is left of those there when the sync started: the
 * lines logged meanwhile, the upload's own among them, wait for the next sync. Subclasses send
 * other rows the same way.
 */
public class DebugLogsSync extends ChunkedSyncTask {
    /** The highest id in the logs table when the sync started. */
    private long lastId;

    protected DebugLogsSync(Context context, SyncSource source, SyncListener listener) {
        this(context, false, source, listener);
    }

    protected DebugLogsSync(Context context, boolean force, SyncSource source, SyncListener listener) {
        super(context, force, source, listener);
        logTag = "DebugLogsSync";
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.DEBUG_LOGS;
    }

    protected JSONArray loadDebugLogs() {
        return LogsTable.getInstance().loadLogs(context);
    }

    @Override
    protected final void sync() {
        if (chunkIndex == 1) {
            lastId = Long.MAX_VALUE;
            if (getSyncType() == SyncType.DEBUG_LOGS) {
                try (Cursor cursor = DatabaseHelper.getInstance(context).query("logs", new String[]{"MAX(id)"}, null, null, null, null, null)) {
                    lastId = cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
                }
            }
        }
        JSONArray found = loadDebugLogs();
        JSONArray logs = new JSONArray();
        for (int i = 0; i < found.length() && found.optJSONObject(i).optLong("id") <= lastId; i++) {
            logs.put(found.opt(i));
        }
        if (logs.length() == 0) {
            onSyncResult(getSyncType(), true);
            return;
        }
        jsonPayload = new JSONObject();
        try {
            jsonPayload.put("data", logs);
        } catch (JSONException e) {
            onResultError(e.getMessage(), null);
            return;
        }
        sendRequest(getBaseUrl() + "api/logging/logs", jsonPayload, "1");
    }

    @Override
    public void onResultSuccess(BaseResponseData data, Object object) {
        if (getSyncType() == SyncType.DEBUG_LOGS) {
            try {
                JSONArray sent = jsonPayload.getJSONArray("data");
                String[] range = {sent.getJSONObject(0).optString("id"), sent.getJSONObject(sent.length() - 1).optString("id")};
                DatabaseHelper.getInstance(context).delete("logs", "id BETWEEN ? AND ?", range);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onResultSuccess(data, object);
    }
}
