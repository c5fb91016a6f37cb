package com.belnovel.mobile.ble;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.belnovel.mobile.record.Record;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sends the background service's events as local broadcasts, which PassiveBluetoothReceiver
 * relays to the host's listener.
 */
class PassiveBluetoothProxy {

    static final String ACTION_READ_READY = "com.belnovel.mobile.bluetooth.read_ready";
    static final String ACTION_READ_SUCCESS = "com.belnovel.mobile.bluetooth.read_success";
    static final String ACTION_READ_FAIL = "com.belnovel.mobile.bluetooth.read_fail";
    static final String ACTION_SCAN_START = "com.belnovel.mobile.bluetooth.scan_start";
    static final String ACTION_SCAN_STOP = "com.belnovel.mobile.bluetooth.scan_stop";

    private final LocalBroadcastManager broadcastManager;

    PassiveBluetoothProxy(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_READ_READY);
        filter.addAction(ACTION_READ_SUCCESS);
        filter.addAction(ACTION_READ_FAIL);
        filter.addAction(ACTION_SCAN_START);
        filter.addAction(ACTION_SCAN_STOP);
        return filter;
    }

    void notifyReadyToRead(BluetoothPeripheral peripheral) {
        broadcastManager.sendBroadcast(new Intent(ACTION_READ_READY)
                .putExtra(PassiveBluetoothReceiver.PERIPHERAL_KEY, peripheral));
    }

    void notifyReadSuccess(List<Record> records, BluetoothPeripheral peripheral) {
        broadcastManager.sendBroadcast(new Intent(ACTION_READ_SUCCESS)
                .putExtra(PassiveBluetoothReceiver.PERIPHERAL_KEY, peripheral)
                .putExtra(PassiveBluetoothReceiver.RECORDS_KEY, new ArrayList<>(records)));
    }

    void notifyReadFail(BluetoothPeripheral peripheral, BluetoothPeripheralController.BluetoothError error) {
        broadcastManager.sendBroadcast(new Intent(ACTION_READ_FAIL)
                .putExtra(PassiveBluetoothReceiver.PERIPHERAL_KEY, peripheral)
                .putExtra(PassiveBluetoothReceiver.ERROR_KEY, error));
    }

    void notifyStartScan(Set<BluetoothPeripheral> peripherals) {
        broadcastManager.sendBroadcast(new Intent(ACTION_SCAN_START)
                .putExtra(PassiveBluetoothReceiver.PERIPHERALS_KEY, new HashSet<>(peripherals)));
    }

    void notifyStopScan() {
        broadcastManager.sendBroadcast(new Intent(ACTION_SCAN_STOP));
    }
}
