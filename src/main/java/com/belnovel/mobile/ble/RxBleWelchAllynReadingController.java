/*
 * Runs the reading session for devices that use pairing verification and turns measurement
 * indications into records. handleConnection pairs the measurement and pairing indication streams.
 * It sends a verification code built from the session password and the device's random number,
 * then writes the time while passing measurement bytes on. Bytes are checked, parsed by the
 * subclass's parseRecord and checked again, under an idle gap limit of 2 seconds and an overall
 * reading timeout taken from the peripheral. Subclasses supply setupIndications.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;
import com.belnovel.mobile.ble.exceptions.WelchAllynVerificationFailedException;
import com.belnovel.mobile.record.Record;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

abstract class RxBleWelchAllynReadingController extends RxBleWelchAllynController {
    Observable<Record> handleConnection(final RxBleDevice device, final RxBleConnection connection) {
        // zip pairs the first emission of each setup, so verification starts only once both
        // indication streams are ready.
        return Observable.zip(
                setupIndications(device, connection),
                registerForPairing(device, connection),
                new Func2<Observable<byte[]>, Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(final Observable<byte[]> measurement, Observable<byte[]> pairing) {
                        return sendVerification(device, connection, pairing)
                                // wait 500 ms after the verification before writing the time
                                .delay(500, TimeUnit.MILLISECONDS)
                                .onErrorResumeNext(new Func1<Throwable, Observable<? extends byte[]>>() {
                                    @Override
                                    public Observable<? extends byte[]> call(Throwable throwable) {
                                        // A disconnect during verification is reported as a
                                        // verification failure; other errors pass through
                                        // unchanged.
                                        if(throwable instanceof BleDisconnectedException){
                                            return Observable.error(new WelchAllynVerificationFailedException());
                                        }
                                        return Observable.error(throwable);
                                    }
                                })
                                .flatMap(new Func1<byte[], Observable<byte[]>>() {
                                    @Override
                                    public Observable<byte[]> call(byte[] time) {
                                        // The time write runs alongside the measurement stream;
                                        // ignoreElements drops its written bytes so only
                                        // measurement bytes are emitted, while its errors still
                                        // end the stream.
                                        return measurement.mergeWith(writeTime(device, connection).ignoreElements());
                                    }
                                });
                    }
                }
        ).onErrorResumeNext(new Func1<Throwable, Observable<? extends Observable<byte[]>>>() {
            @Override
            public Observable<? extends Observable<byte[]>> call(Throwable throwable) {
                if (throwable instanceof BleDisconnectedException) {
                    // a disconnect before the indications are set up is swallowed and no indications are emitted
                    return Observable.empty();
                }
                return Observable.error(throwable);
            }
        }).flatMap(new Func1<Observable<byte[]>, Observable<byte[]>>() {
            @Override
            public Observable<byte[]> call(Observable<byte[]> bytesObservable) {
                // This timeout overload has no selector for the first item, so the 2-second window
                // opens only after the first frame and restarts with each later one. A longer gap
                // switches to the empty fallback, ending the inner stream without an error.
                return bytesObservable.timeout(new Func1<byte[], Observable<Long>>() {
                            @Override
                            public Observable<Long> call(byte[] bytes) {
                                return Observable.timer(2, TimeUnit.SECONDS)
                                        .doOnCompleted(new Action0() {
                                            @Override
                                            public void call() {
                                                BluetoothController.Log.i("Did not receive readings for more than 2 seconds");
                                                triggerDisconnect();
                                            }
                                        });
                            }
                        },
                        Observable.<byte[]>empty()
                );
            }
        })
                .takeUntil(disconnectSubject)
                .filter(new Func1<byte[], Boolean>() {
                    @Override
                    public Boolean call(byte[] values) {
                        // Before this filter, takeUntil ends the stream as soon as
                        // disconnectSubject emits. Frames are checked twice, with isValidBytes
                        // before parsing and isValidRecord after, and failures are dropped, not
                        // raised.
                        return isValidBytes(values);
                    }
                })
                .map(new Func1<byte[], Record>() {
                    @Override
                    public Record call(byte[] values) {
                        return parseRecord(values);
                    }
                })
                .filter(new Func1<Record, Boolean>() {
                    @Override
                    public Boolean call(Record record) {
                        // After this filter, a timeout of the peripheral's reading interval in
                        // whole seconds raises an error if no valid record arrives in time.
                        // intValue drops any fraction, and dropped frames do not reset the
                        // timeout.
                        return isValidRecord(record);
                    }
                })
                .timeout(bluetoothPeripheral.getReadingTimeoutInterval().intValue(), TimeUnit.SECONDS);

    }

    protected Observable<byte[]> sendVerification(final RxBleDevice device, final RxBleConnection connection, Observable<byte[]> indication) {
        // zip pairs the single password with the first random-number frame; later random frames
        // are not used.
        return Observable.zip(getPasswordFromSession(device), getRandomNumber(indication), new Func2<byte[], byte[], byte[]>() {
            @Override
            public byte[] call(byte[] pw, byte[] rn) {
                return createVerificationCode(pw, rn);
            }
        })
                .flatMap(new Func1<byte[], Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(byte[] verificationCode) {
                        // The code goes to the same characteristic that writeTime writes to after
                        // the 500 ms delay.
                        return writeRxCharacteristic(
                                device, connection,
                                "00008A81-0000-1000-8000-00805F9B34FB",
                                verificationCode
                        );
                    }
                });
    }

    Observable<byte[]> getPasswordFromSession(RxBleDevice device) {
        // The password is read when sendVerification is called, not at subscription, because
        // Observable.just takes an already computed value.
        byte[] password = BaseWelchAllynController.getPasswordFromSessionData(bluetoothPeripheral, device);
        return Observable.just(password)
                .doOnNext(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        BluetoothController.Log.i("Password from session");
                        // A null password is not logged but is still emitted to the zip.
                        if (bytes != null) {
                            BluetoothController.Log.d(bytes);
                        }
                    }
                });
    }

    @Override
    protected BluetoothController.ControllerMode operation() {
        // Marks this controller as a reading controller.
        return BluetoothController.ControllerMode.READ;
    }

    /**
     * Supplies the measurement indication stream that handleConnection zips with the pairing
     * stream.
     */
    abstract Observable<Observable<byte[]>> setupIndications(RxBleDevice device, RxBleConnection connection);
}
