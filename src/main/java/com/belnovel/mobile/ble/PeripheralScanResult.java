/*
 * Immutable bundle of one scan hit: the matched peripheral, the device handle, the advertisement
 * record, the callback type and the scan time, passed between scanning and parsing steps.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.scan.ScanCallbackType;
import com.polidea.rxandroidble.scan.ScanRecord;

/**
 * Data class that contains information about the scan result
 */
class PeripheralScanResult {

    private final BluetoothPeripheral peripheral;
    private final ScanRecord scanRecord;
    private final RxBleDevice device;
    private final ScanCallbackType scanCallbackType;
    /**
     * Boxed, so it may be null if a caller passes none.
     */
    private final Long scanTime;

    /**
     * The argument order differs from the field order (device before scanRecord), and callers such
     * as RocheRxAccuChekReadingController pass them in this order.
     */
    PeripheralScanResult(BluetoothPeripheral peripheral, RxBleDevice device, ScanRecord scanRecord, ScanCallbackType scanCallbackType, Long scanTime) {
        this.peripheral = peripheral;
        this.scanRecord = scanRecord;
        this.device = device;
        this.scanCallbackType = scanCallbackType;
        this.scanTime = scanTime;
    }

    public BluetoothPeripheral getPeripheral() {
        return peripheral;
    }

    public RxBleDevice getDevice() {
        return device;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public ScanCallbackType getScanCallbackType() {
        return scanCallbackType;
    }

    public Long getScanTime() {
        return scanTime;
    }
}
