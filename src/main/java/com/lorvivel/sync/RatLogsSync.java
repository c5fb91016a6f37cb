/*
 * Uploads unsynced records from RatLogStore as one POST of items and marks them synced when the
 * server accepts the upload. sync builds jsonPayload and sends it through
 * ChunkedSyncTask.sendRequest. onResultSuccess reads the first and last item ids back from that
 * same jsonPayload, so the payload must stay unchanged until the response arrives. The scheduling
 * rules of ChunkedSyncTask apply, so this runs only while forced background logs are on.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.ratatouille.RatatouillePersistence;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RatLogsSync extends ChunkedSyncTask {

    protected RatLogsSync(Context context, SyncSource source, SyncListener listener) {
        this(context, false, source, listener);
    }

    protected RatLogsSync(Context context, boolean force, SyncSource source, SyncListener listener) {
        super(context, force, source, listener);
        logTag ="RatLogsSync";
    }

    @Override
    public final SyncType getSyncType() {
        return SyncType.RAT_LOGS;
    }

    @Override
    protected final void sync() {
        try {
            ArrayList<RatLogStore.PersistenceRecord> records = RatLogStore.getInstance().getUnsyncedEntries(context);
            // With nothing unsynced, the sync is reported done and no request is sent.
            if (records.size() == 0) { // no records to send
                onSyncResult(SyncType.RAT_LOGS, isForce());
                return;
            }

            String url = getBaseUrl() + "api/logging/ratatouille";
            jsonPayload = new JSONObject();

            // Build payload from records
            JSONArray jsonArray = buildItems(records);
            jsonPayload.put("items", jsonArray);

            sendRequest(url, jsonPayload, "1");
        }
        catch (Exception e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, logTag, "sync", e);
            return;
        }
    }

    @Override
    public final void onResultSuccess(BaseResponseData baseResponseData, Object object) {
        try {
            // Only the ids of the first and last sent items are passed on, for example 4 and 9
            // when the sent ids are 4, 5 and 9. If buildItems skipped every record, get(0) throws
            // a JSONException, which is printed, and super is still called.
            JSONArray itemsArray = jsonPayload.getJSONArray("items");
            JSONObject firstItem = (JSONObject) itemsArray.get(0);
            long firstItemID = firstItem.optLong("id");
            JSONObject lastItem = (JSONObject) itemsArray.get(itemsArray.length() - 1);
            long lastItemID = lastItem.optLong("id");
            RatLogStore.getInstance().markSynced(context, firstItemID, lastItemID); //  mark as synced
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        super.onResultSuccess(baseResponseData, object);
    }

    private JSONArray buildItems(ArrayList<RatLogStore.PersistenceRecord> records) {
        JSONArray jsonArray = new JSONArray();
        for (RatLogStore.PersistenceRecord t : records) {
            RatatouillePersistence ratatouillePersistence = t.bundle;
            // Records with no bundle, or whose toJson returns null, are left out of the payload.
            if (ratatouillePersistence == null) {
                continue;
            }
            JSONObject jsonObject = ratatouillePersistence.toJson();
            if (jsonObject == null) {
                continue;
            }

            try {
                // Each item carries this task's source, which ChunkedSyncTask sets to
                // SyncSecondaryCollections for scheduled runs.
                jsonObject.put("syncSource", source);
                jsonObject.put("id", t.id);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }


}
