/*
 * Parses each packet with the weight-service Measurement parser and converts it to a Record for
 * bluetoothPeripheral.
 */
package com.belnovel.mobile.ble;

import com.belnovel.mobile.record.Record;

class RxBleOmron290TReadingController extends RxBleOmronReadingController {

    @Override
    Record parseRecord(byte[] bytes) {
        BLEStandard.WeightService.Measurement m = BLEStandard.WeightService.Measurement.parse(bytes);
        return m.toRecord(bluetoothPeripheral);
    }

}
