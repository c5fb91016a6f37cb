/*
 * Bonds with the device, connects, and sets up the time, battery and measurement registrations,
 * then waits only for the first non-empty time packet. That packet yields no Record: the stream
 * completes empty, triggers a disconnect and ends, so a successful run produces zero records. The
 * mode reported is SCAN, and this pipeline never calls parseRecord.
 */
package com.belnovel.mobile.ble;

import android.support.annotation.NonNull;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.belnovel.mobile.record.Record;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.functions.Func3;

class RxBleOmronScanningController extends RxBleOmronController {

    @Override
    Observable<Record> prepareRxConnection(@NonNull final RxBleDevice device) {
        // Connecting waits for the bond stream to emit, and each device it emits opens its own
        // connection. The registrations below use the outer device argument, not the device that
        // the bond stream emits.
        return createRxBond(device)
                .flatMap(new Func1<RxBleDevice, Observable<RxBleConnection>>() {
                    @Override
                    public Observable<RxBleConnection> call(RxBleDevice device) {
                        return connectRxGatt(device, false);
                    }
                })
                .flatMap(new Func1<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> call(RxBleConnection connection) {
                        // zip keeps the time stream, and the battery and measurement streams are
                        // dropped after their setup.
                        return Observable.zip(registerTime(device, connection), registerBattery(device, connection), registerMeasurement(device, connection), new Func3<Observable<byte[]>, Observable<byte[]>, Observable<byte[]>, Observable<byte[]>>() {
                            @Override
                            public Observable<byte[]> call(Observable<byte[]> timeObservable, Observable<byte[]> batteryObservable, Observable<byte[]> measurementObservable) {
                                return timeObservable;
                            }
                        })
                                .flatMap(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                                    @Override
                                    public Observable<byte[]> call(Observable<byte[]> observable) {
                                        return observable;
                                    }
                                })
                                .filter(new Func1<byte[], Boolean>() {
                                    @Override
                                    public Boolean call(byte[] bytes) {
                                        return isValidBytes(bytes);
                                    }
                                })
                                .take(1)
                                .flatMap(new Func1<byte[], Observable<Record>>() {
                                    @Override
                                    public Observable<Record> call(byte[] bytes) {
                                        // take(1) ends the time stream after the first packet that
                                        // passes isValidBytes. Mapping that packet to empty means
                                        // the caller receives completion without any Record.
                                        return Observable.empty();
                                    }
                                })
                                .doOnCompleted(new Action0() {
                                    @Override
                                    public void call() {
                                        // Runs after that completion; an error or timeout does not
                                        // reach it.
                                        triggerDisconnect();
                                    }
                                })
                                .timeout(bluetoothPeripheral.getReadingTimeoutInterval(), TimeUnit.SECONDS)
                                .takeUntil(disconnectSubject);
                    }
                });
    }

    /**
     * Delegates bonding to RxBondReceiver; the emissions of the returned stream drive the
     * connection step.
     */
    Observable<RxBleDevice> createRxBond(RxBleDevice d) {

        return RxBondReceiver.asObservable(d);

    }

    @Override
    protected ControllerMode operation() {
        return ControllerMode.SCAN;
    }
    @Override
    Record parseRecord(byte[] bytes) {
        // Returns null, which this class's pipeline never reaches because it parses no packets.
        return null;
    }
}
