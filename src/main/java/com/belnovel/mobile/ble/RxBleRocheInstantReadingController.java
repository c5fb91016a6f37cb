/*
 * Reads glucose measurements from the notification characteristic with 16-bit code "2A18": each
 * notification setup yields an inner stream whose raw bytes getMeasurement parses, which are then
 * wrapped as GlucoseReading values with invalid ones removed.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;

import rx.Observable;
import rx.functions.Func1;

class RxBleRocheInstantReadingController extends RxBleGlucoseReadingController{
    @Override
    protected Observable<Observable<BLEStandard.Glucose.GlucoseReading>> setupMeasurement(RxBleDevice device, RxBleConnection connection) {
        return setupRxNotification(device, connection, CompatBluetoothUuid.getUUIDfrom16BitCode("2A18").toString())
            .map(new Func1<Observable<byte[]>, Observable<BLEStandard.Glucose.Measurement>>() {
                @Override
                public Observable<BLEStandard.Glucose.Measurement> call(Observable<byte[]> bytesObservable) {
                    return getMeasurement(bytesObservable);
                }
            }).map(new Func1<Observable<BLEStandard.Glucose.Measurement>, Observable<BLEStandard.Glucose.GlucoseReading>>() {
                @Override
                public Observable<BLEStandard.Glucose.GlucoseReading> call(Observable<BLEStandard.Glucose.Measurement> measurementObservable) {
                    return measurementObservable
                        .map(new Func1<BLEStandard.Glucose.Measurement, BLEStandard.Glucose.GlucoseReading>() {
                                @Override
                                public BLEStandard.Glucose.GlucoseReading call(BLEStandard.Glucose.Measurement measurement) {
                                    // No second part is supplied; the reading is built from the
                                    // measurement with null for the other argument.
                                    return new BLEStandard.Glucose.GlucoseReading(measurement, null);
                                }
                        })
                        .filter(new Func1<BLEStandard.Glucose.GlucoseReading, Boolean>() {
                            @Override
                            public Boolean call(BLEStandard.Glucose.GlucoseReading reading) {
                                // Readings failing isValid are dropped rather than raised as
                                // errors, so the inner stream just skips them and keeps going.
                                return reading.isValid();
                            }
                        });
                }
            }
        );
    }
}
