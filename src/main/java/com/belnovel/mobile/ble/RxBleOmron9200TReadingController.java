/*
 * Parses each packet into a fresh blood-pressure Measurement, filled in place, then converts it to
 * a Record for bluetoothPeripheral.
 */
package com.belnovel.mobile.ble;

import com.belnovel.mobile.record.Record;

class RxBleOmron9200TReadingController extends RxBleOmronReadingController {

    @Override
    Record parseRecord(byte[] bytes) {
        BLEStandard.BloodPressureService.Measurement m = new BLEStandard.BloodPressureService.Measurement();
        BLEStandard.BloodPressureService.Measurement.parse(bytes, m);
        return m.toRecord(bluetoothPeripheral);
    }

}
