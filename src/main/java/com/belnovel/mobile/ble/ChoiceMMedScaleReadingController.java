/*
 * Turns a scale reading's bytes into a Weight record for the peripheral, or returns null when the
 * weight is not positive.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Weight;

import java.math.BigDecimal;

class ChoiceMMedScaleReadingController extends RxChoiceMMedReadingController {
    @Override
    protected Record parseRecord(final byte[] values) {
        BigDecimal weightKG;
        // The unsigned 16-bit value at offset 5 is in tenths: movePointLeft(1) divides it by ten,
        // so a raw 705 becomes 70.5, which is what setWeight receives.
        BigDecimal weightLbs = BLEStandard.Util.readBigDecimalFromCharacteristic(values, BluetoothGattCharacteristic.FORMAT_UINT16, 5);
        weightKG = weightLbs.movePointLeft(1);
        Weight weight = null;
        if(weightKG != null && weightKG.compareTo(BigDecimal.ZERO) > 0) {
            weight = new Weight(bluetoothPeripheral);
            weight.setWeight(weightKG);
        }

        return weight;
    }
}
