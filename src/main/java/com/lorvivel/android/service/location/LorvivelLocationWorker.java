package com.lorvivel.android.service.location;

import android.support.annotation.NonNull;

import androidx.work.Worker;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sync.LocationUpdateHandler;

import java.util.Map;

public class LorvivelLocationWorker extends Worker {

    @NonNull
    @Override
    public WorkerResult doWork() {
        Map<String, Object> params = getInputData().getKeyValueMap();
        // Empty input data fails the work.
        if (params.size() == 0) {
            return Worker.WorkerResult.FAILURE;
        }
        // This key must be present. The whole input map, not just this key, goes to the handler.
        if (params.containsKey("com.lorvivel.android.location.ACTION_LOCATION_CHANGE")) {


            LocationUpdateHandler.handleLocationUpdate(params, getApplicationContext());

            Logger.log(getApplicationContext(),
                    Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION,
                    "LorvivelLocationWorker",
                    "doWork()", "LorvivelLocationWorker completed work");
            return Worker.WorkerResult.SUCCESS;
        }
        // Input without the location-change key also fails.
        return Worker.WorkerResult.FAILURE;
    }
}
