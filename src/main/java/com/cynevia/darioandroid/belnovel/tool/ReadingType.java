/*
 * Maps a record to its reading category, preferring the type of its peripheral and falling back to
 * the record's own type; both paths return null for anything they do not match.
 */
package com.cynevia.darioandroid.belnovel.tool;

import com.belnovel.mobile.Peripheral;
import com.belnovel.mobile.record.Record;

public enum ReadingType {
    BLOOD_GLUCOSE;

    public static ReadingType forPeripheralType(Peripheral.PeripheralType type) {
        switch (type) {
            case GlucoseMeter:
                return BLOOD_GLUCOSE;
        }
        return null;
    }

    public static ReadingType interpretFromRecord(Record record) {
        // A record with a peripheral never reaches the record-type switch, even when the
        // peripheral's type maps to null.
        if (record.getPeripheral() != null) {
            return forPeripheralType(record.getPeripheral().getType());
        }
        switch (record.getRecordType()) {
            case Diabetes:
                return BLOOD_GLUCOSE;
        }
        return null;
    }
}
