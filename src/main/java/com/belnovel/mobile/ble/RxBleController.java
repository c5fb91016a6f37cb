/*
 * Finds a peripheral once the Bluetooth adapter reports ready, connects to it, and turns the bytes
 * it sends into Record objects gathered into the records list. validateBluetoothState drives the
 * run. It waits for a READY state, takes the first scan result and stores that device, then
 * subscribes to prepareRxConnection. That chain connects, discovers services, locates the
 * peripheral's characteristic, acts on it and parses each packet with the subclass's parseRecord.
 * The run reports once, through handleSuccess or handleThrowable, and both onPeripheralFound and
 * the scan pipeline write the shared bluetoothDevice field.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.NonNull;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.belnovel.mobile.record.Record;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

abstract class RxBleController extends BluetoothController {

    /**
     * Builds the record stream for one connection, and subclasses may replace it. Null or empty
     * packets are dropped before parseRecord, and null records are dropped after it.
     */
    Observable<Record> prepareRxConnection(@NonNull final RxBleDevice device) {
        return connectRxGatt(device, false)
                .flatMap(new Func1<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> call(final RxBleConnection connection) {
                        // Service discovery must emit before the characteristic lookup, which
                        // takes its characteristic id from bluetoothPeripheral. The chain fails
                        // with a timeout if the gap before the first record, or between records,
                        // exceeds the peripheral's reading interval in seconds. It completes as
                        // soon as disconnectSubject emits.
                        return discoverRxServices(device, connection)
                                .flatMap(new Func1<RxBleDeviceServices, Observable<BluetoothGattCharacteristic>>() {
                                    @Override
                                    public Observable<BluetoothGattCharacteristic> call(RxBleDeviceServices rxBleDeviceServices) {
                                        return findRxCharacteristic(connection, bluetoothPeripheral.getCharacteristic());
                                    }
                                })
                                .flatMap(new Func1<BluetoothGattCharacteristic, Observable<byte[]>>() {
                                    @Override
                                    public Observable<byte[]> call(BluetoothGattCharacteristic characteristic) {
                                        return doRxCharacteristicAction(device, connection, characteristic);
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
    protected void validateBluetoothState() {
        // The subscription is kept in clientSubscriptions, and subscribeOn(Schedulers.io()) moves
        // the subscription work off the calling thread.
        clientSubscriptions.add(
                observeBluetoothState()
                        .switchMap(new Func1<RxBleClient.State, Observable<PeripheralScanResult>>() {
                            @Override
                            public Observable<PeripheralScanResult> call(RxBleClient.State state) {
                                // switchMap drops a scan started for an earlier state when a new
                                // state arrives. Only the first scan result passes take(1), so one
                                // device is connected per run.
                                if (state == RxBleClient.State.READY) {
                                    return prepareScan();
                                } else {
                                    // A non-ready state ends the whole chain with
                                    // BluetoothStateException, which reaches handleThrowable.
                                    return Observable.error(new BluetoothStateException(state));
                                }
                            }
                        })
                        .take(1)
                        .map(new Func1<PeripheralScanResult, RxBleDevice>() {
                            @Override
                            public RxBleDevice call(PeripheralScanResult peripheralScanResult) {
                                return peripheralScanResult.getDevice();
                            }
                        })
                        .doOnNext(new Action1<RxBleDevice>() {
                            @Override
                            public void call(RxBleDevice bluetoothDevice) {
                                // Stored before the connection step, so the field is set even if
                                // connecting later fails.
                                RxBleController.this.bluetoothDevice = bluetoothDevice;
                            }
                        })
                        .flatMap(new Func1<RxBleDevice, Observable<Record>>() {
                            @Override
                            public Observable<Record> call(RxBleDevice device) {
                                return prepareRxConnection(device);
                            }
                        })
                        .toList()
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<List<Record>>() {
                            @Override
                            public void call(List<Record> records) {
                                // toList emits only when the record stream completes, so this runs
                                // once per run, and clearing first replaces earlier records
                                // instead of appending. An error or timeout skips this step and
                                // leaves the old list as it was.
                                RxBleController.this.records.clear();
                                RxBleController.this.records.addAll(records);
                                handleSuccess();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleThrowable(throwable);
                            }
                        })
        );
    }

    /**
     * Rejects null and zero-length packets; a one-byte packet passes.
     */
    Boolean isValidBytes(byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }

    /**
     * The default only rejects null.
     */
    Boolean isValidRecord(Record record) {
        return record != null;
    }

    @Override
    void onPeripheralFound(PeripheralScanResult result) {
        // The flag lets only the first result act, so later results that arrive while scanning
        // winds down are ignored.
        if(!peripheralFound) {
            bluetoothDevice = result.getDevice();
            peripheralFound = true;
            // Scanning stops before the listener is told, and the listener may be null.
            stopScan();
            if(bluetoothControllerListener != null) {
                bluetoothControllerListener.onPeripheralFound(this, result.getDevice().getBluetoothDevice());
            }
        }
    }

    /**
     * Turns one packet into a Record; a null return makes the default pipeline drop that packet.
     */
    abstract Record parseRecord(byte[] bytes);

}
