/*
 * Keeps a broadcast receiver alive for power-state changes and records them. Device idle (Doze)
 * transitions are stored in the device_idle table and trigger a sync when the device leaves idle,
 * while battery-saver changes are logged as device state. The receiver is registered in onCreate
 * with BaseService's handler, so every onReceive runs on that background thread rather than the
 * main thread. Start intents only feed BaseService's queue; the work is driven by broadcasts.
 */
package com.lorvivel.android.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sync.DataCollectionUtils;
import com.lorvivel.sync.DatabaseHelper;
import com.lorvivel.sync.DeviceIdleTableHandler;
import com.lorvivel.sync.DeviceStateMonitor;
import com.lorvivel.sync.DeviceStateTableHandler;

public class DeviceIdleService extends BaseService {

    /**
     * Any action other than the idle-mode change, including the two boot actions in the filter,
     * takes the battery-saver branch.
     */
    BroadcastReceiver idleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    DeviceIdleTableHandler.getInstance();
                    DeviceIdleService service = DeviceIdleService.this;
                    long now = System.currentTimeMillis();
                    boolean deviceIdleMode = powerManager.isDeviceIdleMode();
                    // Seconds since the epoch, so two changes within the same second share a
                    // timestamp.
                    long timestamp = now / 1000L;
                    String[] selectionArgs = {String.valueOf(timestamp), deviceIdleMode ? "1" : "0"};
                    // Store the idle state only if the same entry is not stored yet.
                    Cursor cursor = DatabaseHelper.getInstance(service).query("device_idle", null,
                            "timestamp = ? AND device_idle_mode = ?", selectionArgs, null, "timestamp DESC", "1");
                    // A null cursor skips both the check and the insert. Example: entering idle at
                    // second T when a row (T, 1) already exists finds one row and skips the
                    // insert, while the same second with mode 0 still inserts.
                    if (cursor != null) {
                        try {
                            if (cursor.getCount() == 0) {
                                ContentValues values = new ContentValues();
                                values.put("timestamp", timestamp);
                                values.put("device_idle_mode", deviceIdleMode);
                                DatabaseHelper.getInstance(service).insert("device_idle", values);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Closing in finally releases the cursor whether or not the insert
                            // throws.
                            cursor.close();
                        }
                    }
                    // The idle state is read from PowerManager again here rather than reusing
                    // deviceIdleMode.
                    if (!powerManager.isDeviceIdleMode()) {
                        // Sync once the device leaves idle mode.
                        DataCollectionUtils.syncWithServerIfNecessary(getApplicationContext(), true, SyncSource.ExitDeviceIdle, null);
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21 and above, records "batterySaver" as "on" or "off" with the
                    // onChange source.
                    ContentValues deviceStateValues = DeviceStateTableHandler.buildValues("batterySaver", powerManager.isPowerSaveMode() ? "on" : "off", Consts.Source.onChange.name());
                    DeviceStateMonitor.logContentValues(DeviceIdleService.this, deviceStateValues);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        // Unregistering a receiver that is not registered throws; that exception is caught and
        // ignored, so registration below proceeds either way.
        if (idleReceiver != null) {
            try {
                unregisterReceiver(idleReceiver);
            } catch (Exception e) {
            }
        }
        // No sender permission is required; the handler argument makes onReceive run on
        // BaseService's HandlerThread.
        registerReceiver(idleReceiver, filter, null, handler);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy quits the looper that runs onReceive.
        unregisterReceiver(idleReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent goes to BaseService's queue, and handleIntent is not overridden here, so it
        // leads to no further work.
        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
