/*
 * IntentService that, for each delivered intent, asks DataCollectionUtils to sync with the server
 * if needed, tagging the request with the DataSyncJobService source.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sync.DataCollectionUtils;

public class SyncRawDataService extends IntentService {

    public SyncRawDataService() {
        super(SyncRawDataService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent ends the call without syncing.
        if (getApplicationContext() == null || intent == null) {
            return;
        }

        DataCollectionUtils.syncWithServerIfNecessary(getApplicationContext(), false,
                SyncSource.DataSyncJobService, null);
    }
}
