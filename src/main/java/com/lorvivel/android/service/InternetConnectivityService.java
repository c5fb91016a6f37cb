package com.lorvivel.android.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lorvivel.core.data.collectors.receivers.ConnectivityBroadcastReceiver;

/**
 * Keeps a connectivity receiver registered while data collection runs, since connectivity
 * broadcasts no longer reach receivers declared in the manifest.
 */
public class InternetConnectivityService extends Service {

    private ConnectivityBroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new ConnectivityBroadcastReceiver();
        registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
