package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.android.utils.Logger.Category;
import com.lorvivel.android.utils.Logger.Level;
import com.lorvivel.android.utils.Logger.Type;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads each sensor collection's records as its own chunk. When the server accepts a batch, that
 * collection's time range is deleted from the local table.
 */
public final class SensorsSync extends ChunkedSyncTask {
    private final Object lock = new Object();
    private List<Map.Entry<String, SensorData>> pendingEntries;

    protected SensorsSync(Context context, SyncSource source, SyncListener statusListener) {
        this(context, false, source, statusListener);
    }

    protected SensorsSync(Context context, boolean force, SyncSource source, SyncListener statusListener) {
        super(context, force, source, statusListener);
        logTag = "SensorsSync";
    }

    @Override
    public final SyncType getSyncType() {
        return SyncType.SENSORS;
    }

    @Override
    protected final void sync() {
        MiscEventsTable sensorManager = MiscEventsTable.getInstance();
        Context context = this.context;
        Map<String, SensorData> map = new Hashtable<>();
        int i = 0;
        // Reads once per collection name. A collection that returns null gets no map entry.
        while (i < MiscEventsTable.collections.size()) {
            SensorData data = sensorManager.readSensorData(context, MiscEventsTable.collections.get(i), null);
            if (data != null) {
                map.put(MiscEventsTable.collections.get(i), data);
            }
            i++;
        }
        if (map.size() > 0) {
            // Holds the batches still waiting for a response. The base class is told of success
            // only when this list empties.
            pendingEntries = new ArrayList(map.size());
            for (Map.Entry<String, SensorData> sensorBatch : map.entrySet()) {
                // A batch with zero records is neither sent nor tracked.
                if ((sensorBatch.getValue()).records.length() != 0) {
                    pendingEntries.add(sensorBatch);
                    // Each batch gets a new payload. The batch itself is passed as the chunk
                    // status object and comes back as result in onResultSuccess.
                    jsonPayload = new JSONObject();
                    try {
                        jsonPayload.put("items", sensorBatch.getValue().records);
                        jsonPayload.put("collection", sensorBatch.getKey());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendRequest(new StringBuilder().append(getBaseUrl()).append("api/logging/sensors").toString(), jsonPayload, "1", sensorBatch);
                }
            }
            // Completion is left to the success callbacks, so no result is reported here.
            return;
        }
        // No collection returned data, so a result is reported at once.
        super.onSyncResult(SyncType.SENSORS, isForce());
    }

    @Override
    public final void onResultSuccess(BaseResponseData data, Object result) {
        // The lock serialises removal and the emptiness check across batch callbacks.
        synchronized (lock) {
            Map.Entry<String, SensorData> entry = (Map.Entry) result;
            // Deletes only while the entry is still pending, so a repeated callback for the same
            // batch deletes nothing.
            if (pendingEntries.remove(entry)) {
                // Remove the uploaded time range of this collection from the local table
                MiscEventsTable sensorManager = MiscEventsTable.getInstance();
                Context context = this.context;
                String key = entry.getKey();
                long startTime = entry.getValue().startTime;
                long endTime = entry.getValue().endTime;
                String whereClause = sensorManager.getCollectionClause() + " AND event_collection = ?";
                // Bound in placeholder order: startTime, then endTime, then the collection key.
                String[] whereArgs = new String[]{String.valueOf(startTime), String.valueOf(endTime), key};
                DatabaseHelper.getInstance(context).delete("misc_events", whereClause, whereArgs);
            }
            String sensor = (String) ((Map.Entry) result).getKey();
            // Only a callback that finds the list empty hands off to the base class, which
            // advances chunkIndex and calls sync again.
            if (pendingEntries.isEmpty()) {
                super.onResultSuccess(data, sensor);
            } else {
                this.logger.log(Level.INFO, Category.SYNC_MANAGER, Type.CALLBACK, this.logTag, "onResultSuccess", "Type: " + this.getSyncType().name() + " Sensor: " + sensor);
            }
        }
    }

    @Override
    protected final boolean canRunConcurrently() {
        return true;
    }
}
