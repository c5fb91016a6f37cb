package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs sync tasks. Each requested type gets its task from SyncTaskFactory; a task runs when its
 * shouldRun allows and no task of its type is running (unless it may run concurrently). A type
 * that succeeds stores the time under its name, which shouldRun reads for the interval. The
 * request's listener hears once, after every started task has reported.
 */
public final class SyncManager {
    private static SyncManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<SyncType, SyncTask> running = new HashMap<>();

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public void sync(Context context, boolean force, SyncSource source, SyncType... types) {
        submit(context, source, new SyncRequest(force, null, types));
    }

    public void submit(Context context, SyncSource source, final SyncRequest request) {
        final Context appContext = context.getApplicationContext();
        final int[] remaining = {0};
        SyncListener listener = new SyncListener() {
            @Override
            public void onSyncResult(SyncType syncType, boolean success) {
                finished(appContext, syncType, success, request, remaining);
            }

            @Override
            public void onSyncResultWithDetails(SyncType syncType, boolean success, String syncSource, int syncConfidence, boolean isLocal) {
                finished(appContext, syncType, success, request, remaining);
            }
        };
        synchronized (running) {
            for (SyncType type : request.types) {
                SyncTask task = request.force ? SyncTaskFactory.createForced(appContext, type, source, listener)
                        : SyncTaskFactory.create(appContext, type, source, listener);
                if (task == null || (running.containsKey(type) && !task.canRunConcurrently()) || !task.shouldRun()) {
                    continue;
                }
                running.put(type, task);
                remaining[0]++;
                executor.execute(task);
            }
            if (remaining[0] == 0 && request.listener != null) {
                request.listener.onUuid(request.requestId);
            }
        }
    }

    private void finished(Context context, SyncType type, boolean success, SyncRequest request, int[] remaining) {
        Logger.log(context, Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, "SyncManager", "onSyncResult()", type + " success: " + success);
        if (success) {
            LorvivelPreferences.getInstance(context).setLongValue(type.name(), System.currentTimeMillis());
        }
        synchronized (running) {
            running.remove(type);
            if (--remaining[0] == 0 && request.listener != null) {
                request.listener.onUuid(request.requestId);
            }
        }
    }
}
