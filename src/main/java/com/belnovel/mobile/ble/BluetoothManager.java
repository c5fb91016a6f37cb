package com.belnovel.mobile.ble;

import android.content.Context;

import com.polidea.rxandroidble.RxBleClient;

/**
 * Holds the one Bluetooth client of the process and the scanner built on it.
 */
class BluetoothManager {

    private static BluetoothManager instance;

    private final RxBleClient client;
    private final RxBlePeripheralScanner peripheralScanner;

    private BluetoothManager(Context context) {
        client = RxBleClient.create(context.getApplicationContext());
        peripheralScanner = new RxBlePeripheralScanner(client);
    }

    static synchronized BluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothManager(context);
        }
        return instance;
    }

    RxBleClient getClient() {
        return client;
    }

    RxBlePeripheralScanner getPeripheralScanner() {
        return peripheralScanner;
    }
}
