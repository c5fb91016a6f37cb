/*
 * Handles a delayed sync delivered as an intent, running on an IntentService worker thread. The
 * intent must carry the action "DELAYED_SYNC" and a types array, or it is logged and ignored. It
 * parses the source and types, clears a stored boolean flag keyed by the request id, then runs the
 * sync through SyncManager.
 */
package com.lorvivel.networkproxy.sync;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.SyncHelper;
import com.lorvivel.sync.SyncManager;

public class DelayedSyncSupport extends IntentService {
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // validate intent
        boolean valid = intent != null
                && !TextUtils.isEmpty(intent.getAction())
                && intent.getAction().equalsIgnoreCase("DELAYED_SYNC")
                && intent.getStringArrayExtra("types") != null;

        if (!valid) {
            Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC,
                    "DelayedSyncSupport", "onHandleIntent", "Invalid intent: " + intent);
            return;
        }

        // handle params:
        int notificationId = intent.getIntExtra("REQUEST_ID", 802160643);
        String sourceStr = intent.getStringExtra("source");
        SyncSource source = SyncHelper.parseSyncSource(getApplicationContext(), sourceStr, SyncSource.DelayedSync);

        String[] typesStr = intent.getStringArrayExtra("types");
        SyncType[] types = SyncHelper.parseSyncTypes(getApplicationContext(), typesStr);

        LorvivelPreferences settingsStore = LorvivelPreferences.getInstance(getApplicationContext());
        // The flag is cleared before the types check, so it is reset even when none of the type
        // names parse.
        settingsStore.setBooleanValue(notificationId, false);

        // An empty result means no type name was recognized, so nothing is synced.
        if (types.length == 0) {
            return;
        }

        //perform the sync
        SyncManager.getInstance().sync(getApplicationContext(), true, source, types);
    }

    public DelayedSyncSupport() {
        super(null);
    }

}
