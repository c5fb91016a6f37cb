package com.belnovel.mobile.ble;

import com.polidea.rxandroidble.RxBleClient;

/**
 * The Bluetooth client is in a state other than READY.
 */
class BluetoothStateException extends Exception {

    final RxBleClient.State state;

    BluetoothStateException(RxBleClient.State state) {
        super("Bluetooth state " + state);
        this.state = state;
    }
}
