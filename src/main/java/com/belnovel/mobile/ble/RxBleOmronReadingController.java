/*
 * Reads records from a connected peripheral once three registrations have been set up. zip waits
 * for the time, battery and measurement setups and forwards only the measurement stream. Each
 * packet then passes isValidBytes, the subclass's parseRecord and isValidRecord before it reaches
 * the caller. The mode reported is READ.
 */
package com.belnovel.mobile.ble;

import android.support.annotation.NonNull;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.belnovel.mobile.record.Record;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func3;

abstract class RxBleOmronReadingController extends RxBleOmronController {

    @Override
    Observable<Record> prepareRxConnection(@NonNull final RxBleDevice device) {
        return connectRxGatt(device, false)
                .flatMap(new Func1<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> call(RxBleConnection connection) {
                        // zip emits once, when all three registrations have produced their stream.
                        // The time and battery streams are discarded here and are not subscribed
                        // by this chain.
                        return Observable.zip(registerTime(device, connection), registerBattery(device, connection), registerMeasurement(device, connection), new Func3<Observable<byte[]>, Observable<byte[]>, Observable<byte[]>, Observable<byte[]>>() {
                            @Override
                            public Observable<byte[]> call(Observable<byte[]> timeObservable, Observable<byte[]> batteryObservable, Observable<byte[]> measurementObservable) {
                                return measurementObservable;
                            }
                        })
                                .flatMap(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                                    // Flattens the measurement stream so its packets flow through
                                    // the filters below.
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
                                .map(new Func1<byte[], Record>() {
                                    @Override
                                    public Record call(byte[] bytes) {
                                        return parseRecord(bytes);
                                    }
                                })
                                .filter(new Func1<Record, Boolean>() {
                                    // Records that are null stop here, so they never reset the
                                    // timeout below. The run fails if no record passes within the
                                    // reading interval in seconds, and it ends without error when
                                    // disconnectSubject emits.
                                    @Override
                                    public Boolean call(Record record) {
                                        return isValidRecord(record);
                                    }
                                })
                                .timeout(bluetoothPeripheral.getReadingTimeoutInterval(), TimeUnit.SECONDS)
                                .takeUntil(disconnectSubject);
                    }
                });
    }

    @Override
    protected ControllerMode operation() {
        return ControllerMode.READ;
    }
}
