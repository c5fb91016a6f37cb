/*
 * Parses a pulse oximeter reading's bytes into a Biometrics record and counts it valid only when
 * both blood oxygen and resting heart rate are positive.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Record;

import java.math.BigDecimal;
import java.util.Arrays;

class ChoiceMmedSPO2ReadingController extends RxChoiceMMedReadingController {
    @Override
    Boolean isValidRecord(Record record) {
        // The cast holds because parseRecord here returns Biometrics. For BigDecimal, compareTo
        // returns only -1, 0 or 1, so == 1 means greater than zero, and a 0 in either field fails
        // the check.
        Biometrics biometrics = (Biometrics) record;
        BigDecimal restingHeartRate = biometrics.getRestingHeartrate();
        BigDecimal spo2 = biometrics.getSpo2();
        return  restingHeartRate != null && restingHeartRate.compareTo(BigDecimal.ZERO) == 1 &&
                spo2 != null && spo2.compareTo(BigDecimal.ZERO) == 1;
    }

    @Override
    protected Record parseRecord(byte[] values) {
        Log.d("Creating record: " + Arrays.toString(values));
        // Byte 3 holds SpO2 and byte 4 holds resting heart rate, each an unsigned byte. For
        // example, 98 and 72 at those offsets give an SpO2 of 98 and a rate of 72.
        BigDecimal spo2 = BLEStandard.Util.readBigDecimalFromCharacteristic(values, BluetoothGattCharacteristic.FORMAT_UINT8, 3);
        BigDecimal restingHeartRate = BLEStandard.Util.readBigDecimalFromCharacteristic(values, BluetoothGattCharacteristic.FORMAT_UINT8, 4);
        Biometrics biometrics = new Biometrics(bluetoothPeripheral);
        biometrics.setSpo2(spo2);
        biometrics.setRestingHeartrate(restingHeartRate);
        return biometrics;
    }
}
