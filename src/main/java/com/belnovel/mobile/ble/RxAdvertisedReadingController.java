/*
 * Base for controllers whose readings are parsed straight from advertisement data in scan results
 * rather than over a connection. There are two ways in. validateBluetoothState subscribes to
 * getScanObservable, which waits for Bluetooth to be READY, scans through prepareScan and parses
 * the first hit. performOperationForScanResult takes a result already received, checks the session
 * user, filters with isCorrectPeripheral and parses. Both funnel into subscribeForRecords, which
 * replaces the inherited records list and calls handleSuccess, or passes errors to
 * handleThrowable; each subscription is kept in clientSubscriptions.
 */
package com.belnovel.mobile.ble;

import android.support.annotation.NonNull;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleDevice;
import com.belnovel.mobile.Session;
import com.belnovel.mobile.User;
import com.belnovel.mobile.record.Record;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

abstract class RxAdvertisedReadingController extends RxBleReadingController {

    @Override
    protected void validateBluetoothState() {
        clientSubscriptions.add(subscribeForRecords(getScanObservable()));
    }

    private Subscription subscribeForRecords(Observable<Record> observable) {
        // toList emits only once upstream completes, so a scan result rejected by the filter
        // yields an empty list and still reaches handleSuccess; subscribeOn(io) moves scanning and
        // parsing off the calling thread.
        return observable.toList()
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Record>>() {
                    @Override
                    public void call(List<Record> records) {
                        // Clearing first makes records hold only this run's results rather than
                        // piling onto an earlier run.
                        RxAdvertisedReadingController.this.records.clear();
                        RxAdvertisedReadingController.this.records.addAll(records);
                        handleSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                });
    }

    @Override
    protected void performOperationForScanResult(PeripheralScanResult scanResult) {
        bluetoothPeripheral = scanResult.getPeripheral();
        // The peripheral and WAITING state are set before the user check, so they are already set
        // when NoUser is reported.
        setState(BluetoothController.ControllerState.WAITING);
        //Handle case of a null user
        User session;
        // Requires a user with a non-empty Belnovel user ID. Otherwise NoUser is reported and
        // nothing is parsed.
        if ((session = Session.getInstance().getUser()) != null && !session.getBelnovelUserID().isEmpty()) {
            clientSubscriptions.add(subscribeForRecords(
                    Observable.just(scanResult)
                            .filter(new Func1<PeripheralScanResult, Boolean>() {
                                @Override
                                public Boolean call(PeripheralScanResult peripheralScanResult) {
                                    return isCorrectPeripheral(peripheralScanResult);
                                }
                            })
                            .doOnNext(new Action1<PeripheralScanResult>() {
                                @Override
                                public void call(PeripheralScanResult peripheralScanResult) {
                                    onPeripheralFound(peripheralScanResult);
                                }
                            })
                            .map(new Func1<PeripheralScanResult, Record>() {
                                @Override
                                public Record call(PeripheralScanResult peripheralScanResult) {
                                    return parseScan(peripheralScanResult);
                                }
                            })));
        } else {
            handleError(BluetoothPeripheralController.BluetoothError.NoUser);
        }
    }

    @NonNull
    protected Observable<Record> getScanObservable() {
        // switchMap drops the previous scan on each new Bluetooth state; any state other than
        // READY ends the stream with a BluetoothStateException, and take(1) unsubscribes from the
        // scan after the first result.
        return observeBluetoothState().switchMap(new Func1<RxBleClient.State, Observable<PeripheralScanResult>>() {
            @Override
            public Observable<PeripheralScanResult> call(RxBleClient.State state) {
                if (state == RxBleClient.State.READY) {
                    return prepareScan();
                } else {
                    return Observable.error(new BluetoothStateException(state));
                }
            }
        }).take(1).map(new Func1<PeripheralScanResult, Record>() {
            @Override
            public Record call(PeripheralScanResult peripheralScanResult) {
                return parseScan(peripheralScanResult);
            }
        });
    }

    @Override
    Observable<Record> prepareRxConnection(RxBleDevice rxBleDevice) {
        return null;
    }

    protected abstract Record parseScan(PeripheralScanResult scanResult);

    /**
     * Plain holder of six int settings; the only constructor assigns every field, so the zero
     * initializers are replaced as soon as it runs.
     */
    public static class ScaleConfig {
        int manufacturerId = 0x0000;
        int xorValue = 0x0000;
        int kilogramsCase = 0x0000;
        int poundsCase = 0x0000;
        int stonesCase = 0x0000;
        int settledBitValue = 0x0000;

        ScaleConfig(int manufacturerId, int xorValue, int kilogramsCase, int poundsCase, int stonesCase, int settledBitValue) {
            this.manufacturerId = manufacturerId;
            this.xorValue = xorValue;
            this.kilogramsCase = kilogramsCase;
            this.poundsCase = poundsCase;
            this.stonesCase = stonesCase;
            this.settledBitValue = settledBitValue;
        }
    }
}
