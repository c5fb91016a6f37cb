/*
 * Starts background work in one of two ways, depending on the platform level. On Android O (API
 * 26) and above it enqueues a one-time WorkManager request for the worker class. Below that it
 * starts the IntentService directly. A given bundle becomes the request's input Data or the
 * Intent's extras.
 */
package com.lorvivel.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import java.util.HashMap;
import java.util.Set;

final public class WorkRequestHelper {

    public static void enqueueWork(@NonNull Context context,
                                   @NonNull Class<? extends IntentService> serviceClazz,
                                   @NonNull Class<? extends Worker> workerClazz, @Nullable Bundle bundle)
            throws IllegalStateException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerClazz);

            if (bundle != null) {
                Data.Builder dataBuilder = new Data.Builder();
                HashMap<String,Object> map = new HashMap<>();
                Set<String> set = bundle.keySet();
                for (String key:
                     set) {
                    // Values are copied key by key into a map for Data.Builder.putAll. Data holds
                    // only primitives, strings and arrays of them, so the bundle should contain
                    // only such values.
                    map.put(key, bundle.get(key));
                }
                dataBuilder.putAll(map);
                builder.setInputData(dataBuilder.build());
            }

            WorkManager.getInstance().enqueue(builder.build());
        } else {
            Intent intent = new Intent(context, serviceClazz);

            if (bundle != null) {
                intent.putExtras(bundle);
            }

            context.startService(intent);
        }
    }

    /**
     * Uses the same key-by-key copy as enqueueWork; the bundle must not be null.
     */
    public static HashMap<String, Object> bundleToMap(Bundle bundle) {
        HashMap<String, Object> map = new HashMap<>();
        for(String key : bundle.keySet())
            map.put(key, bundle.get(key));
        return map;
    }
}
