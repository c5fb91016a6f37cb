/*
 * Keeps one process-wide wrapper over a private "cache" preferences file and records the connected
 * Bluetooth device string together with the time it was written.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Responsible for handling cache of small data in the SharedPreferences
 */
public final class ConnectionPrefs {
    private SharedPreferences prefs;
    private static ConnectionPrefs instance = null;

    private ConnectionPrefs(Context context) {
        prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public synchronized static ConnectionPrefs getInstance(Context context) {
        if (instance == null) {
            // Built from the application context rather than the caller's context, so the
            // singleton holds no activity.
            instance = new ConnectionPrefs(context.getApplicationContext());
        }
        return instance;
    }
    public synchronized void setConnectedBluetoothDevice(String data) {
        if (data == null) {
            // A null is stored as the "NULLENTRY" marker. commit writes synchronously, and the
            // timestamp is refreshed on every call.
            data = "NULLENTRY";
        }
        prefs.edit().putString("connected_bluetooth_device", data).putLong("connected_bluetooth_device_timestamp", System.currentTimeMillis()).commit();
    }
}
