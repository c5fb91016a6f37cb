package com.lorvivel.sync;

import android.content.Context;

import com.android.volley.Request;
import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the unsynced rows of one table as {"items": [...]}, one batch per chunk, until the
 * table has none left. Each accepted batch goes to onTableResult.
 */
public abstract class TableSync extends SyncTask {

    protected TableSync(Context context, boolean force, SyncSource source, SyncListener listener) {
        super(context, force, source, listener);
    }

    /**
     * No interval of its own: it runs whenever the raw-data sync asks.
     */
    @Override
    protected long getIntervalMillis() {
        return 0;
    }

    protected final void uploadTable(String url, BaseTableHandler table, String dataFormatVersion) {
        SensorData batch = table.getUnsynced(context, null, source);
        if (batch == null || batch.records == null || batch.records.length() == 0) {
            onSyncResult(getSyncType(), true);
            return;
        }
        jsonPayload = new JSONObject();
        try {
            jsonPayload.put("items", batch.records);
        } catch (JSONException e) {
            onResultError(e.getMessage(), batch);
            return;
        }
        NetworkRequestWrapper.sendJsonRequest(new RequestParams(context, url, Request.Method.POST, batch, this), jsonPayload, dataFormatVersion, source);
    }

    protected abstract void onTableResult(SensorData batch);

    @Override
    public void onResultSuccess(BaseResponseData data, Object batch) {
        onTableResult((SensorData) batch);
        super.onResultSuccess(data, batch);
    }
}
