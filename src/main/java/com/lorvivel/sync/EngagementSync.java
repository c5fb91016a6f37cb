/*
 * Uploads up to 50 stored engagement records and deletes them locally once the upload is accepted.
 * sync reads the newest rows and rebuilds each one as its engagement subtype from the stored type.
 * It posts them as an items array and gives a SyncResultListener a callback that deletes the sent
 * records and reports back to the sync base class. An empty table skips the request and reports
 * the result at once.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.database.Cursor;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.engagement.LorvivelEngagementType;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EngagementSync extends SyncTask {
    private static final Object lock = new Object();
    /**
     * Shared with the callback and the response listener created in sync, which delete sent
     * records through it.
     */
    EngagementManager engagementManager = new EngagementManager();

    protected EngagementSync(Context context, SyncSource source, SyncListener listener) {
        super(context, source, listener);
    }

    /**
     * The byte argument is never read; it only selects this overload, which always sets force.
     */
    protected EngagementSync(Context context, SyncSource source, SyncListener listener, byte b) { // Force sync version
        super(context, true, source, listener);
    }

    @Override
    public final SyncType getSyncType() {
        return SyncType.ENGAGEMENTS;
    }

    @Override
    protected final long getIntervalMillis() {
        // Night-job runs repeat every 20 minutes instead of every 45.
        if (source == SyncSource.NightSyncJob)
            return 1200000; // 20m
        return 2700000; // 45m
    }

    @Override
    protected final void sync() {
        // Fields are copied into final locals so the anonymous callback below can use them.
        final Context context = this.context;
        final EngagementManager engagementManager = this.engagementManager;
        final SyncSource source = this.source;
        SyncCallback syncCallback = new SyncCallback() {
            // Also called directly below with an empty list when the table is empty; it deletes
            // any listed records and then reports the whole sync result.
            @Override
            public final void onSyncStarted(List<EngagementRecord> list) {
                Logger.log(context, Logger.Level.INFO, Logger.Category.NETWORK, Logger.Type.CALLBACK, "EngagementSync", "syncEngagements:onSyncComplete", "synced: " + list.size() + " engagements");
                if (!list.isEmpty()) { // remove synced records
                    engagementManager.deleteEngagements(context, list);
                }
                EngagementSync.this.onSyncResult(SyncType.ENGAGEMENTS, isForce());
            }

            @Override
            public final void onSyncFailed() {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.SYNC, "EngagementSync", "syncEngagements:onSyncFailed", "retry : false");
                EngagementSync.this.onSyncResultWithDetails(SyncType.ENGAGEMENTS, false, "", -1, isForce());
            }

            @Override
            public final void onSyncSucceeded(List<EngagementRecord> list) {
                Logger.log(context, Logger.Level.INFO, Logger.Category.NETWORK, Logger.Type.CALLBACK, "EngagementSync", "syncEngagements:onChunkSyncCompleted", "synced: " + list.size() + " engagements");
                engagementManager.deleteEngagements(context, list);
                EngagementSync.this.onChunkCompleted();
            }
        };

        // load records
        List<EngagementRecord> list;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        // At most 50 rows, newest first by _id; older rows are left for a later pass.
        Cursor cursor = databaseHelper.query("lorvivel_engagements", null, null, null, null, "_id DESC", "50");
        // A null cursor is treated like an empty table.
        if (cursor == null) {
            list = new ArrayList<>();
        } else {
            int size = cursor.getCount();
            list = new ArrayList<>(size);
            if (size != 0) { // db contains some records
                new EngagementUtils();
                while (cursor.moveToNext()) { // next
                    EngagementRecord engagement = getNewItem(cursor);
                    list.add(engagement);
                }
            } // else db is empty
            cursor.close();
        }

        boolean isEmpty = list.isEmpty();
        if (isEmpty) {
            syncCallback.onSyncStarted(list);
            return;
        }
        JSONArray items = EngagementManager.toJsonArray(list);
        JSONObject body = new JSONObject();
        try {
            body.put("items", items);
        } catch (JSONException e) {
            // A JSONException here is rethrown unchecked, which ends the sync before any request
            // is sent.
            throw new RuntimeException(e);
        }

        // Built on the redirect URL, whereas the preferences and nodes syncs use getApiUrl.
        String url = ServerConfig.getRedirectUrl(context) + "api/v1.1/logging/user_engagements";
        SyncResultListener responseListener = new SyncResultListener(engagementManager, syncCallback, list, context);

        RequestParams apiRequest = new RequestParams(context, url, Request.Method.POST, "ENGAGEMENTS", responseListener);
        NetworkRequestWrapper.sendJsonRequest(apiRequest, body, "1", source);
    }

    private EngagementRecord getNewItem(Cursor cursor) {
        // The type column holds the LorvivelEngagementType ordinal, so reordering that enum changes
        // how stored rows are read back.
        int i = cursor.getInt(cursor.getColumnIndex("type"));
        EngagementRecord engagementData;
        // values()[i] throws ArrayIndexOutOfBoundsException for a stored number outside the enum's
        // range; the default branch only covers other enum constants, which are read as
        // FeatureEngagement.
        switch (LorvivelEngagementType.values()[i]) {
            case ATTEMPT: {
                engagementData = new ValueEngagement();
                break;
            }
            case FEATURE: {
                engagementData = new FeatureEngagement();
                break;
            }
            case SESSION: {
                engagementData = new SessionEngagement();
                break;
            }
            case PUSH: {
                engagementData = new PushEngagement();
                break;
            }
            default:
                engagementData = new FeatureEngagement();
                break;
        }
        // Each subtype fills its own fields from the current cursor row, so the cursor must stay
        // positioned on that row.
        engagementData.readFrom(cursor);
        return engagementData;
    }
}
