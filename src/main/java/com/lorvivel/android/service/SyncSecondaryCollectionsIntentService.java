package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sync.SyncManager;

public class SyncSecondaryCollectionsIntentService extends IntentService {

    public SyncSecondaryCollectionsIntentService() {
        super(SyncSecondaryCollectionsIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only these collection types are synced by this service; a type added here becomes part
        // of every scheduled secondary sync.
        final SyncType[] secondarySyncTypes = {
                SyncType.DEBUG_LOGS,
                SyncType.RAT_LOGS,
                SyncType.SENSORS,
                SyncType.DEVICE_STATE,
                SyncType.USER_NODES,
                SyncType.GENERAL_COMMANDS
        };

        // Runs on the IntentService worker thread, so the sync request is made off the main
        // thread.
        SyncManager.getInstance().sync(getApplicationContext(), false, SyncSource.ScheduledSync, secondarySyncTypes);
    }
}
