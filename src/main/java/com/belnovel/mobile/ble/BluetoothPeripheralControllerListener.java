package com.belnovel.mobile.ble;

import com.belnovel.mobile.ble.BluetoothPeripheralController.BluetoothError;
import com.belnovel.mobile.record.Record;

import java.util.List;

/**
 * Receives the stages of pairing with and reading from a peripheral.
 */
public interface BluetoothPeripheralControllerListener {

    void onPeripheralDiscovered(BluetoothPeripheralController controller, BluetoothPeripheral peripheral);

    /**
     * @return whether records read from the peripheral are to be submitted to the session; the
     * value is ignored after pairing
     */
    boolean onSuccess(BluetoothPeripheralController controller, BluetoothPeripheral peripheral, List<Record> records);

    void onFail(BluetoothPeripheralController controller, BluetoothPeripheral peripheral, BluetoothError error);
}
