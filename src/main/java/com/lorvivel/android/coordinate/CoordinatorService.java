package com.lorvivel.android.coordinate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sync.BroadcastHelper;
import com.lorvivel.sync.DataCollectionUtils;
import com.lorvivel.sync.ServiceController;

/**
 * Coordinates the SDK's background work for a signed-in user: starting it starts data collection
 * and its syncs (ServiceController.startServices); a sync request runs a forced sync; logout stops
 * it. Without a session it stops at once.
 */
public class CoordinatorService extends Service {

    private static final String ACTION_SYNC = "com.lorvivel.android.coordinate.ACTION_SYNC";

    public static void start(Context context) {
        context.startService(new Intent(context, CoordinatorService.class));
    }

    public static void requestSync(Context context) {
        context.startService(new Intent(context, CoordinatorService.class).setAction(ACTION_SYNC));
    }

    public static void onLogout(Context context) {
        context.stopService(new Intent(context, CoordinatorService.class));
    }

    /**
     * The foreground service keeps collection running; once it is gone without a session, the
     * coordinator has nothing left to do.
     */
    public static void onForegroundServiceDestroyed(Context context) {
        if (!BroadcastHelper.hasActiveSession(context)) {
            onLogout(context);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context context = getApplicationContext();
        if (!BroadcastHelper.hasActiveSession(context)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        try {
            if (intent != null && ACTION_SYNC.equals(intent.getAction())) {
                DataCollectionUtils.syncWithServerIfNecessary(context, true, SyncSource.ServiceCommandSync, null);
            } else {
                ServiceController.startServices(context);
            }
        } catch (Exception e) {
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.SERVICE, "CoordinatorService",
                    "onStartCommand()", e);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
