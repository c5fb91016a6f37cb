/*
 * Replaces the scan step with a chain that ends after the first hit: take(1) stops scanning, map
 * swaps in the bonded device while keeping the peripheral, record, callback type and time from the
 * scan, and doOnNext reports the discovery. A timeout in seconds from getConnectionTimeoutInterval
 * bounds the whole chain, including the wait for that first hit.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleException;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Reading Controller for the Roche Accu-Chek. The first scan result is only used as a trigger;
 * the read itself is done against the already paired (bonded) Accu-Chek device.
 */
class RocheRxAccuChekReadingController extends RxBleGlucoseReadingController {

    @Override
    Observable<PeripheralScanResult> prepareScan() {
        return createScanObservable().take(1).map(new Func1<PeripheralScanResult, PeripheralScanResult>() {
            @Override
            public PeripheralScanResult call(PeripheralScanResult peripheralScanResult) {
                final RxBleDevice bondedDevice = getFromBondedList();

                // Throwing inside map turns into onError, so subscribers get the BleException
                // instead of a result and onPeripheralFound is skipped.
                if (bondedDevice == null) {
                    throw new BleException("No Paired Accu-Chek devices");
                } else {
                    return new PeripheralScanResult(peripheralScanResult.getPeripheral(), bondedDevice, peripheralScanResult.getScanRecord(), peripheralScanResult.getScanCallbackType(), peripheralScanResult.getScanTime());
                }
            }
        }).doOnNext(new Action1<PeripheralScanResult>() {
            @Override
            public void call(PeripheralScanResult peripheralScanResult) {
                onPeripheralFound(peripheralScanResult);
            }
        }).timeout(getConnectionTimeoutInterval(), TimeUnit.SECONDS);
    }
}
