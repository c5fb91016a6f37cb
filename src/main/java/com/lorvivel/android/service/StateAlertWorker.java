/*
 * WorkManager worker that passes its whole input Data map to StateAlertService.showStateAlert. It
 * fails only when the input is empty.
 */
package com.lorvivel.android.service;

import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.Worker;

import java.util.Map;

public class StateAlertWorker extends Worker {

    @NonNull
    @Override
    public WorkerResult doWork() {
        Data inputData = getInputData();
        Map<String, Object> inputs = inputData.getKeyValueMap();
        if (inputs.isEmpty()) {
            return WorkerResult.FAILURE;
        }

        StateAlertService.showStateAlert(getApplicationContext(), inputs);

        return WorkerResult.SUCCESS;
    }
}
