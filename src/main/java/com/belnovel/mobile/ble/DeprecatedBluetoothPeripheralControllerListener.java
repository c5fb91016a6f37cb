package com.belnovel.mobile.ble;

import com.belnovel.mobile.ble.BluetoothPeripheralController.BluetoothError;
import com.belnovel.mobile.record.Record;

import java.util.List;

/**
 * The earlier form of {@link BluetoothPeripheralControllerListener}, with one callback per stage
 * and mode.
 */
@Deprecated
public interface DeprecatedBluetoothPeripheralControllerListener {

    void isPairing(BluetoothPeripheralController controller, BluetoothPeripheral peripheral);

    void didPairPeripheral(BluetoothPeripheralController controller, BluetoothPeripheral peripheral);

    void didNotPairPeripheral(BluetoothPeripheralController controller, BluetoothPeripheral peripheral, BluetoothError error);

    void isReadyToReadFromPeripheral(BluetoothPeripheralController controller, BluetoothPeripheral peripheral);

    boolean shouldSubmitReadingsFromPeripheral(BluetoothPeripheralController controller, BluetoothPeripheral peripheral, List<Record> records);

    void readingFailedForPeripheral(BluetoothPeripheralController controller, BluetoothPeripheral peripheral, BluetoothError error);

    void didCancelReadingForPeripheral(BluetoothPeripheralController controller, BluetoothPeripheral peripheral);
}
