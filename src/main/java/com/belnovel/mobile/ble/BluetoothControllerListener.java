package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothDevice;

import com.belnovel.mobile.ble.BluetoothPeripheralController.BluetoothError;
import com.belnovel.mobile.record.Record;

import java.util.List;

/**
 * Told how one controller operation goes.
 */
interface BluetoothControllerListener {

    void onPeripheralFound(BluetoothController controller, BluetoothDevice device);

    void onSuccess(BluetoothController controller, List<Record> records);

    void onFail(BluetoothController controller, BluetoothError error);
}
