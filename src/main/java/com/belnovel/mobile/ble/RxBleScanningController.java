/*
 * Connects to a device only to bond and discover its services, producing no records.
 * prepareRxConnection chains bonding, a GATT connection and service discovery, then completes
 * empty and triggers a disconnect; operation reports SCAN mode.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.belnovel.mobile.record.Record;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;

class RxBleScanningController extends RxBleController {


    @Override
    Observable<Record> prepareRxConnection(final RxBleDevice device) {
        return createRxBond(device)
                .flatMap(new Func1<RxBleDevice, Observable<RxBleConnection>>() {
                    @Override
                    public Observable<RxBleConnection> call(RxBleDevice device) {
                        // The device connected here is the one emitted by the bond step.
                        return connectRxGatt(device, false);
                    }
                })
                .flatMap(new Func1<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> call(final RxBleConnection connection) {
                        // The discovered services are ignored; the flatMap returns an empty
                        // stream, so the resulting Observable<Record> completes without items.
                        return discoverRxServices(device, connection).flatMap(new Func1<RxBleDeviceServices, Observable<Record>>() {
                            @Override
                            public Observable<Record> call(RxBleDeviceServices rxBleDeviceServices) {
                                return Observable.empty();
                            }
                        }).doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                triggerDisconnect();
                            }
                        });
                    }
                });
    }

    Observable<RxBleDevice> createRxBond(RxBleDevice device) {
        // Bonding is delegated to RxBondReceiver.
        return RxBondReceiver.asObservable(device);
    }

    @Override
    protected BluetoothController.ControllerMode operation() {
        return BluetoothController.ControllerMode.SCAN;
    }

    @Override
    Record parseRecord(byte[] values) {
        // Returns null; this controller emits no records.
        return null;
    }
}
