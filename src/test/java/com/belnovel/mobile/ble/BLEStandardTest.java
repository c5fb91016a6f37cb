package com.belnovel.mobile.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnovel.mobile.Peripheral;
import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Diabetes;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Calendar;

public class BLEStandardTest {

    private final BluetoothPeripheral peripheral = new BluetoothPeripheral(1, "Meter", Peripheral.PeripheralType.GlucoseMeter,
            "1808", "Meter.*", "2A18", null, 10, 30);

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void numbersAreReadLittleEndianWithTheirSignAndExponent() {
        assertEquals(new BigDecimal(0xFFFE), BLEStandard.Util.readBigDecimalFromCharacteristic(bytes(0, 0xFE, 0xFF), BluetoothGattCharacteristic.FORMAT_UINT16, 1));
        assertEquals(new BigDecimal(-2), BLEStandard.Util.readBigDecimalFromCharacteristic(bytes(0xFE, 0xFF), BluetoothGattCharacteristic.FORMAT_SINT16, 0));
        assertEquals(new BigDecimal(4000000000L), BLEStandard.Util.readBigDecimalFromCharacteristic(bytes(0x00, 0x28, 0x6B, 0xEE), BluetoothGattCharacteristic.FORMAT_UINT32, 0));
        // SFLOAT: exponent -5 (0xB), mantissa 112
        assertEquals(new BigDecimal("0.00112"), BLEStandard.Util.readBigDecimalFromCharacteristic(bytes(0x70, 0xB0), BluetoothGattCharacteristic.FORMAT_SFLOAT, 0));
        // SFLOAT: exponent 0, mantissa -1 (0xFFF)
        assertEquals(new BigDecimal(-1), BLEStandard.Util.readBigDecimalFromCharacteristic(bytes(0xFF, 0x0F), BluetoothGattCharacteristic.FORMAT_SFLOAT, 0));
        // SFLOAT NaN and FLOAT: exponent -1, mantissa 365
        assertNull(BLEStandard.Util.readBigDecimalFromCharacteristic(bytes(0xFF, 0x07), BluetoothGattCharacteristic.FORMAT_SFLOAT, 0));
        assertEquals(new BigDecimal("36.5"), BLEStandard.Util.readBigDecimalFromCharacteristic(bytes(0x6D, 0x01, 0x00, 0xFF), BluetoothGattCharacteristic.FORMAT_FLOAT, 0));
    }

    @Test
    public void glucoseMeasurementsBecomeRecordsInTheirUnit() {
        // flags: time offset + concentration (kg/L); seq 7; 2024-03-05 10:20:30; offset +60 min; 0.00112 kg/L
        BLEStandard.Glucose.Measurement m = new BLEStandard.Glucose.Measurement();
        BLEStandard.Glucose.Measurement.parse(bytes(0x03, 7, 0, 0xE8, 0x07, 3, 5, 10, 20, 30, 60, 0, 0x70, 0xB0, 0x11), m);
        assertEquals(7, m.sequenceNumber);
        Diabetes record = (Diabetes) new BLEStandard.Glucose.GlucoseReading(m, null).toRecord(peripheral);
        assertEquals(0, new BigDecimal(112).compareTo(record.getBloodGlucose()));
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2024, Calendar.MARCH, 5, 11, 20, 30);
        assertEquals(expected.getTime(), record.getTimestamp());

        // mol/L, no time offset: 0.0062 mol/L = 6.2 mmol/L
        BLEStandard.Glucose.Measurement mol = new BLEStandard.Glucose.Measurement();
        BLEStandard.Glucose.Measurement.parse(bytes(0x06, 8, 0, 0xE8, 0x07, 3, 5, 10, 20, 30, 0x3E, 0xC0, 0x11), mol);
        Diabetes mmol = (Diabetes) new BLEStandard.Glucose.GlucoseReading(mol, null).toRecord(peripheral);
        assertTrue(mol.molPerLitre);
        assertEquals(0, new BigDecimal("6.2").compareTo(mmol.getBloodGlucose()));

        // no concentration present: not a reading
        BLEStandard.Glucose.Measurement empty = new BLEStandard.Glucose.Measurement();
        BLEStandard.Glucose.Measurement.parse(bytes(0x00, 9, 0, 0xE8, 0x07, 3, 5, 10, 20, 30), empty);
        assertFalse(new BLEStandard.Glucose.GlucoseReading(empty, null).isValid());
    }

    @Test
    public void bloodPressureAndWeightAreConvertedToMmHgAndKilograms() {
        // kPa with pulse: 16.0 / 10.7 kPa, pulse 72
        BLEStandard.BloodPressureService.Measurement bp = new BLEStandard.BloodPressureService.Measurement();
        BLEStandard.BloodPressureService.Measurement.parse(bytes(0x05, 0xA0, 0xF0, 0x6B, 0xF0, 0, 0, 72, 0), bp);
        assertEquals(new BigDecimal("120.0"), bp.systolic);
        assertEquals(new BigDecimal("80.3"), bp.diastolic);
        assertEquals(new BigDecimal("72"), ((Biometrics) bp.toRecord(peripheral)).getRestingHeartrate());

        // SI: 14000 * 0.005 kg; imperial: 15000 * 0.01 lb; 0xFFFF: unsuccessful
        assertEquals(new BigDecimal("70.000"), BLEStandard.WeightService.Measurement.parse(bytes(0x00, 0xB0, 0x36)).weight);
        assertEquals(new BigDecimal("68.039"), BLEStandard.WeightService.Measurement.parse(bytes(0x01, 0x98, 0x3A)).weight);
        assertNull(BLEStandard.WeightService.Measurement.parse(bytes(0x00, 0xFF, 0xFF)).toRecord(peripheral));
    }

    @Test
    public void recordAccessCommandsAskForStoredRecordsBySequenceNumber() {
        assertArrayEquals(bytes(0x04, 0x01), BLEStandard.Glucose.RecordAccessControlPoint.getNumberOfStoredRecords());
        assertArrayEquals(bytes(0x01, 0x03, 0x01, 0x2C, 0x01), BLEStandard.Glucose.RecordAccessControlPoint.getRecordsGreaterThanOrEqualCommand(300));
    }
}
