package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the logs table as {"data": [...]}, at most 500 rows per chunk, to api/logging/logs and
 * deletes each accepted id range, until no row is left. Subclasses send other rows the same way.
 */
public class DebugLogsSync extends ChunkedSyncTask {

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
    protected final void sync2() {
        JSONArray logs = loadDebugLogs();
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
