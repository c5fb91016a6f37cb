package com.lorvivel.sync;

import android.content.Context;

import com.android.volley.Request;
import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the collected channels (activities, steps, geofences, device idle, running mode) to
 * api/channels as {"channel": {name: [...]}}, one table batch per chunk, deleting each accepted
 * range, until no table has rows left.
 */
public final class ChannelsSync extends SyncTask {
    private static final String[] NAMES = {"activities", "steps", "geofences", "device_idle", "running_mode"};
    private SensorData batch;
    private BaseTableHandler table;

    protected ChannelsSync(Context context, SyncSource source, SyncListener listener) {
        this(context, false, source, listener);
    }

    protected ChannelsSync(Context context, boolean force, SyncSource source, SyncListener listener) {
        super(context, force, source, listener);
        logTag = "ChannelsSync";
    }

    private static BaseTableHandler tableOf(int index) {
        switch (index) {
            case 0:
                return ActivityRecognitionTable.getInstance();
            case 1:
                return StepsLogTable.getInstance();
            case 2:
                return GeofencingTableHandler.InstanceHolder.getInstance();
            case 3:
                return DeviceIdleTableHandler.getInstance();
            default:
                return RunningModeHandler.getInstance();
        }
    }

    @Override
    protected final void sync() {
        for (int i = 0; i < NAMES.length; i++) {
            table = tableOf(i);
            batch = table.getUnsynced(context, null, source);
            if (batch == null || batch.records == null || batch.records.length() == 0) {
                continue;
            }
            try {
                jsonPayload = new JSONObject().put("channel", new JSONObject().put(NAMES[i], batch.records));
            } catch (JSONException e) {
                onResultError(e.getMessage(), null);
                return;
            }
            NetworkRequestWrapper.sendJsonRequest(new RequestParams(context, getBaseUrl() + "api/channels", Request.Method.POST, NAMES[i], this), jsonPayload, "1", source);
            return;
        }
        onSyncResult(SyncType.CHANNELS, true);
    }

    @Override
    public final void onResultSuccess(BaseResponseData data, Object channel) {
        table.deleteRange(context, batch.startTime, batch.endTime);
        super.onResultSuccess(data, channel);
    }

    @Override
    public final SyncType getSyncType() {
        return SyncType.CHANNELS;
    }

    /**
     * No interval of its own: it runs whenever the raw-data sync asks.
     */
    @Override
    protected final long getIntervalMillis() {
        return 0;
    }
}
