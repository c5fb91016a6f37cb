package com.lorvivel.android.service.location;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.lorvivel.sync.LocationUpdateHandler;
import com.lorvivel.sync.WorkRequestHelper;

import java.util.Map;

public class LorvivelLocationHandler extends IntentService {

    public LorvivelLocationHandler() {
        super("LorvivelLocationHandler");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Names the IntentService worker thread so its work can be told apart in thread dumps and
        // logs.
        Thread.currentThread().setName("LorvivelLocationHandlerThread");
        Map<String, Object> params;

        // Without extras there is nothing to convert to a map, so the intent is dropped.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        // Only this key triggers handling, but all extras are passed along.
        if (intent.hasExtra("com.lorvivel.android.location.ACTION_LOCATION_CHANGE")) {
            params = WorkRequestHelper.bundleToMap(intent.getExtras());
            LocationUpdateHandler.handleLocationUpdate(params, getApplicationContext());
        }
    }
}
