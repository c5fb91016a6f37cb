/*
 * Dialog button handler that turns Bluetooth on when the device has the BLE feature, then
 * schedules a BLE scan broadcast to ScanRequestReceiver five seconds later.
 */
package com.lorvivel.sync;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorvivel.android.receiver.ScanRequestReceiver;

public final class BluetoothEnableListener implements DialogInterface.OnClickListener {
    final ScanScheduler scheduler;
    final Activity activity;

    public BluetoothEnableListener(ScanScheduler scheduler, Activity activity) {
        this.scheduler = scheduler;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Enabling is tried only with an activity, the BLE feature and a default adapter. Any
        // exception is logged, and the scan is still scheduled.
        if (activity != null) {
            try {
                if (activity.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) {
                        adapter.enable();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Request a BLE scan in 5 seconds
        Activity context = activity;
        Intent intent = new Intent("com.lorvivel.android.ACTION_SCAN_BLE");
        intent.setClass(context.getApplicationContext(), ScanRequestReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated clicks reuse one PendingIntent,
        // so setting the alarm again replaces the pending one instead of stacking another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(0, System.currentTimeMillis() + 5000, pendingIntent);
    }
}
