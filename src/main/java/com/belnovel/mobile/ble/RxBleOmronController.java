package com.belnovel.mobile.ble;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;

import rx.Observable;

/**
 * Base of the controllers for peripherals that need the current time, battery level and
 * measurement characteristics all subscribed before they send measurements.
 */
abstract class RxBleOmronController extends RxBleController {

    static final String CURRENT_TIME = "2A2B";
    static final String BATTERY_LEVEL = "2A19";

    Observable<Observable<byte[]>> registerTime(RxBleDevice device, RxBleConnection connection) {
        return setupRxNotification(device, connection, CompatBluetoothUuid.getUUIDfrom16BitCode(CURRENT_TIME).toString());
    }

    Observable<Observable<byte[]>> registerBattery(RxBleDevice device, RxBleConnection connection) {
        return setupRxNotification(device, connection, CompatBluetoothUuid.getUUIDfrom16BitCode(BATTERY_LEVEL).toString());
    }

    /**
     * Measurements are indicated on the peripheral's characteristic.
     */
    Observable<Observable<byte[]>> registerMeasurement(RxBleDevice device, RxBleConnection connection) {
        return setupRxIndication(device, connection, bluetoothPeripheral.getCharacteristic().toString());
    }
}
