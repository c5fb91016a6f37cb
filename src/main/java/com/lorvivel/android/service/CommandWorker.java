/*
 * Bridges WorkManager back to the intent-based command path. The key/value pairs stored as work
 * input are copied one by one into intent extras, keeping each value's type. The resulting intent
 * is handed to the shared command handler on the worker's background thread.
 */
package com.lorvivel.android.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.Worker;

import java.util.Collection;
import java.util.Map;

/**
 * Rebuilds an Intent from the WorkManager input data and runs it through
 * CommandService.handleWork.
 */
public class CommandWorker extends Worker {

    @Override
    public @NonNull WorkerResult doWork() {
        Data inputData = getInputData();
        Context context = getApplicationContext();

        Intent intent = new Intent();
        Map<String, Object> data = inputData.getKeyValueMap();
        // An empty input map yields an intent with no extras, which is still passed to handleWork.
        if (!data.isEmpty()) {
            Collection<String> keys = data.keySet();
            for (String key : keys) {
                Object value = data.get(key);
                // Types are matched by exact runtime class; for example, an Integer value 5
                // becomes an int extra. A value of any class not listed below is left out of the
                // intent without notice.
                Class clazz = value.getClass();

                // The order of the checks does not matter, because each one compares against a
                // single exact class.
                if (String.class == clazz) {
                    intent.putExtra(key, (String) value);
                } else if (Boolean.class == clazz) {
                    intent.putExtra(key, (Boolean) value);
                } else if (Integer.class == clazz) {
                    intent.putExtra(key, (Integer) value);
                } else if (Double.class == clazz) {
                    intent.putExtra(key, (Double) value);
                } else if (Long.class == clazz) {
                    intent.putExtra(key, (Long) value);
                } else if (boolean[].class == clazz) {
                    intent.putExtra(key, (boolean[]) value);
                } else if (String[].class == clazz) {
                    intent.putExtra(key, (String[]) value);
                } else if (int[].class == clazz) {
                    intent.putExtra(key, (int[]) value);
                } else if (double[].class == clazz) {
                    intent.putExtra(key, (double[]) value);
                } else if (long[].class == clazz) {
                    intent.putExtra(key, (long[]) value);
                }
            }
        }

        CommandService.handleWork(context, intent);
        // Success is reported even when the command failed, because handleWork catches its own
        // exceptions. WorkManager therefore never retries this work.
        return WorkerResult.SUCCESS;
    }
}
