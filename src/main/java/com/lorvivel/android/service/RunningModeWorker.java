/*
 * WorkManager worker that reads a boolean running-mode flag from its input Data and passes it to
 * RunningModeService.handleRunningMode. It fails when the flag is absent.
 */
package com.lorvivel.android.service;

import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.Worker;

import java.util.Map;

public class RunningModeWorker extends Worker {

    @NonNull
    @Override
    public WorkerResult doWork() {
        Data inputData = getInputData();
        Map<String, Object> inputs = inputData.getKeyValueMap();

        if (!inputs.containsKey("com.lorvivel.EXTRA_RUNNING_MODE"))
            return WorkerResult.FAILURE;

        // The stored value must be a Boolean; a value of any other type makes this cast throw.
        boolean enable = (boolean) inputs.get("com.lorvivel.EXTRA_RUNNING_MODE");
        RunningModeService.handleRunningMode(getApplicationContext(), enable);

        return WorkerResult.SUCCESS;
    }
}
