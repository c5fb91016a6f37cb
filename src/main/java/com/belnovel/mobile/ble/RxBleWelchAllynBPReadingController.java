/*
 * Reads blood-pressure records from a device that requires pairing verification.
 * prepareRxConnection connects and discovers services, then hands off to the inherited
 * handleConnection. handleConnection uses this class's setupIndications and parseRecord.
 * Measurement indications use the delayed descriptor-write setup instead of the plain one.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;
import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Record;

import rx.Observable;
import rx.functions.Func1;

class RxBleWelchAllynBPReadingController extends RxBleWelchAllynReadingController{

    @Override
    protected Observable<Observable<byte[]>> registerForMeasurement(RxBleDevice device, RxBleConnection connection) {
        // Replaces the plain indication setup with the 100 ms delayed descriptor-write variant on
        // the peripheral's configured characteristic.
        return setupRxIndicationRaceCondition(
                device,
                connection,
                bluetoothPeripheral.getCharacteristic().toString()
        );
    }

    @Override
    Observable<Record> prepareRxConnection(final RxBleDevice device) {
        // No bonding step comes before the GATT connection here, and handleConnection starts only
        // after service discovery emits.
        return connectRxGatt(device, false)
            .flatMap(new Func1<RxBleConnection, Observable<Record>>() {
                @Override
                public Observable<Record> call(final RxBleConnection connection) {
                    return discoverRxServices(device, connection)
                        .flatMap(new Func1<RxBleDeviceServices, Observable<Record>>() {
                            @Override
                            public Observable<Record> call(RxBleDeviceServices rxBleDeviceServices) {
                                return handleConnection(device, connection);
                            }
                        });
                }
            });
    }

    @Override
    Record parseRecord(byte[] values) {
        // Fixed offsets read systolic at byte 1, diastolic at 3, the timestamp at 7 and heart rate
        // at 11. The last field ends at byte 12, so values must hold at least 13 bytes.
        Biometrics record = new Biometrics(bluetoothPeripheral);

        record.setSystolic(BLEStandard.Util.readBigDecimalFromCharacteristic(values, BluetoothGattCharacteristic.FORMAT_UINT16, 1));
        record.setDiastolic(BLEStandard.Util.readBigDecimalFromCharacteristic(values, BluetoothGattCharacteristic.FORMAT_UINT16, 3));
        record.setRestingHeartrate(BLEStandard.Util.readBigDecimalFromCharacteristic(values, BluetoothGattCharacteristic.FORMAT_UINT16, 11));
        // The 32-bit value at offset 7 spans bytes 7 to 10 and is turned into a date by
        // getDateFrom2010Offset.
        record.setTimestamp(BaseWelchAllynController.getDateFrom2010Offset(BLEStandard.Util.readBigDecimalFromCharacteristic(values, BluetoothGattCharacteristic.FORMAT_UINT32, 7)));

        return record;
    }

    @Override
    Observable<Observable<byte[]>> setupIndications(RxBleDevice device, RxBleConnection connection) {
        // Only BleDisconnectedException is swallowed; any other setup error passes through to
        // handleConnection's own error handling.
        return registerForMeasurement(device, connection)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Observable<byte[]>>>() {
                    @Override
                    public Observable<? extends Observable<byte[]>> call(Throwable throwable) {
                        if (throwable instanceof BleDisconnectedException) {
                            // a disconnect before the indications are set up is swallowed and no indications are emitted
                            return Observable.empty();
                        }
                        return Observable.error(throwable);
                    }
                });
    }
}
