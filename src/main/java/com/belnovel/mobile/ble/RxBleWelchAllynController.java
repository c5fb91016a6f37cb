/*
 * Shared steps for devices that use this pairing scheme. They cover indication setup on a pairing
 * characteristic and a measurement characteristic, pulling the random number out of a pairing
 * frame, building a 5-byte verification code from a password, and writing the time. Both setups
 * can go through setupRxIndicationRaceCondition. It subscribes to indications first and writes the
 * indication-enable descriptor after a 100 ms delay, combining the two so values flow only once
 * the write has emitted. Subclasses decide the order in which these steps run.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.polidea.rxandroidble.NotificationSetupMode;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

abstract class RxBleWelchAllynController extends RxBleController{

    RxBleWelchAllynController() {
        // Subclasses inherit a 200 ms wait before service discovery.
        delayBeforeCallingDiscoverSevicesInMs = 200;
    }

    protected Observable<Observable<byte[]>> registerForPairing(RxBleDevice device, RxBleConnection connection) {
        // Pairing indications always use the delayed descriptor-write setup.
        return setupRxIndicationRaceCondition(device, connection, "00008A82-0000-1000-8000-00805F9B34FB");
    }

    protected Observable<Observable<byte[]>> registerForMeasurement(RxBleDevice device, RxBleConnection connection) {
        // Plain indication setup on the peripheral's characteristic; subclasses may override it
        // with the delayed variant.
        return setupRxIndication(
                device,
                connection,
                bluetoothPeripheral.getCharacteristic().toString()
        );
    }

    protected Observable<byte[]> getRandomNumber(Observable<byte[]> indications){
        return indications
                .filter(new Func1<byte[], Boolean>() {
                    @Override
                    public Boolean call(byte[] x) {
                        // Frames whose first byte is not -95 are skipped.
                        return -95 == x[0];
                    }
                })
                .map(new Func1<byte[], byte[]>() {
                    @Override
                    public byte[] call(byte[] x) {
                        // Strips the leading byte, so a 5-byte frame gives 4 random bytes, the
                        // count createVerificationCode reads.
                        return Arrays.copyOfRange(x, 1, x.length);
                    }
                })
                .doOnNext(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] randomNumberBytes) {
                        BluetoothController.Log.i("Got random number");
                        BluetoothController.Log.d(randomNumberBytes);
                    }
                });
    }

    /**
     * Byte 0 is a fixed 0x20, and bytes 1 to 4 are the first four password bytes XORed with the
     * first four random bytes, so both inputs need at least 4 bytes. Example: password byte 0x12
     * with random byte 0x34 gives 0x26.
     */
    protected byte[] createVerificationCode(byte[] password, byte []random){
        byte[] verification = new byte[5];
        verification[0] = (byte) 0x20;
        verification[1] = (byte) (password[0] ^ random[0]);
        verification[2] = (byte) (password[1] ^ random[1]);
        verification[3] = (byte) (password[2] ^ random[2]);
        verification[4] = (byte) (password[3] ^ random[3]);
        return verification;
    }

    protected Observable<byte[]> writeTime(RxBleDevice device, RxBleConnection connection) {
        // Writes the time offset to the same characteristic that receives the verification code.
        return writeRxCharacteristic(
                device, connection,
                "00008A81-0000-1000-8000-00805F9B34FB",
                BaseWelchAllynController.getTimeOffset()
        );
    }

    Observable<Observable<byte[]>> setupRxIndicationRaceCondition(final RxBleDevice device, final RxBleConnection connection, String uuid) {
        // Looks the characteristic up by UUID and passes it to the overload below.
        return findRxCharacteristic(connection, UUID.fromString(uuid))
            .flatMap(new Func1<BluetoothGattCharacteristic, Observable<Observable<byte[]>>>() {
                @Override
                public Observable<Observable<byte[]>> call(BluetoothGattCharacteristic pairingCharacteristic) {
                    return setupRxIndicationRaceCondition(device, connection, pairingCharacteristic);
                }
            });
    }

    Observable<Observable<byte[]>> setupRxIndicationRaceCondition(final RxBleDevice device, final RxBleConnection connection, final BluetoothGattCharacteristic characteristic) {
        // waits 100 ms after the indication is set up, then writes the client characteristic configuration descriptor
        return connection.setupIndication(characteristic, NotificationSetupMode.COMPAT)
            .delay(100, TimeUnit.MILLISECONDS)
            .map(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                @Override
                public Observable<byte[]> call(final Observable<byte[]> indication) {
                    // The descriptor is found by 16-bit code "2902" and later written with the
                    // enable-indication value.
                    final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CompatBluetoothUuid.getParcelUUIDfrom16BitCode("2902").getUuid());
                    // combineLatest emits nothing until both the indication stream and the
                    // descriptor write have emitted. After that each new indication emits its own
                    // bytes, while indications that arrive before the write emits collapse to the
                    // latest one.
                    return Observable.combineLatest(
                        getNotificationFromObservable(
                                device,
                                connection,
                                characteristic,
                                indication
                        ),
                        writeRxDescriptor(
                                device,
                                connection,
                                descriptor,
                                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        ).doOnNext(new Action1<byte[]>() {
                            @Override
                            public void call(byte[] bytes) {
                                BluetoothController.Log.i("Indications set up for: " + characteristic.getUuid().toString());
                            }
                        }),
                        new Func2<byte[], byte[], byte[]>() {
                            @Override
                            public byte[] call(byte[] x, byte[] y) {
                                // The descriptor write result is discarded; only indication bytes
                                // go downstream.
                                return x;
                            }
                        }
                    );
                }
            });
    }
}
