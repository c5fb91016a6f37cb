package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Diabetes;
import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Unit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;

/**
 * Decoding of the Bluetooth SIG characteristics the controllers read: Glucose Measurement (2A18),
 * Glucose Measurement Context (2A34), the Record Access Control Point (2A52), Blood Pressure
 * Measurement (2A35) and Weight Measurement (2A9D). All values are little-endian.
 */
final class BLEStandard {

    private BLEStandard() {
    }

    static final class Util {

        private Util() {
        }

        /**
         * Reads one value of the given BluetoothGattCharacteristic format at offset. Integers are
         * exact; SFLOAT and FLOAT are mantissa times ten to the exponent, exact as well. Their
         * special values (NaN, NRes, infinities, reserved) read as null.
         */
        static BigDecimal readBigDecimalFromCharacteristic(byte[] value, int formatType, int offset) {
            int size = formatType & 0xF;
            long raw = 0;
            for (int i = 0; i < size; i++) {
                raw |= (long) (value[offset + i] & 0xFF) << (8 * i);
            }
            switch (formatType) {
                case BluetoothGattCharacteristic.FORMAT_UINT8:
                case BluetoothGattCharacteristic.FORMAT_UINT16:
                case BluetoothGattCharacteristic.FORMAT_UINT32:
                    return BigDecimal.valueOf(raw);
                case BluetoothGattCharacteristic.FORMAT_SINT8:
                case BluetoothGattCharacteristic.FORMAT_SINT16:
                case BluetoothGattCharacteristic.FORMAT_SINT32:
                    return BigDecimal.valueOf(signed(raw, 8 * size));
                case BluetoothGattCharacteristic.FORMAT_SFLOAT:
                    return medicalFloat(raw, 12, 4);
                case BluetoothGattCharacteristic.FORMAT_FLOAT:
                    return medicalFloat(raw, 24, 8);
                default:
                    throw new IllegalArgumentException("Unknown format " + formatType);
            }
        }

        private static long signed(long raw, int bits) {
            return (raw << (64 - bits)) >> (64 - bits);
        }

        private static BigDecimal medicalFloat(long raw, int mantissaBits, int exponentBits) {
            long mantissa = raw & ((1L << mantissaBits) - 1);
            // The five mantissa values from 2^(n-1) - 2 up to 2^(n-1) + 2 are the special values.
            long firstSpecial = (1L << (mantissaBits - 1)) - 2;
            if (mantissa >= firstSpecial && mantissa <= firstSpecial + 4) {
                return null;
            }
            long exponent = signed(raw >>> mantissaBits, exponentBits);
            return BigDecimal.valueOf(signed(mantissa, mantissaBits)).scaleByPowerOfTen((int) exponent);
        }

        /**
         * Date Time (year, month, day, hours, minutes, seconds) in the device's local time.
         */
        static Date readDateTime(byte[] value, int offset) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(readInt(value, BluetoothGattCharacteristic.FORMAT_UINT16, offset),
                    readInt(value, BluetoothGattCharacteristic.FORMAT_UINT8, offset + 2) - 1,
                    readInt(value, BluetoothGattCharacteristic.FORMAT_UINT8, offset + 3),
                    readInt(value, BluetoothGattCharacteristic.FORMAT_UINT8, offset + 4),
                    readInt(value, BluetoothGattCharacteristic.FORMAT_UINT8, offset + 5),
                    readInt(value, BluetoothGattCharacteristic.FORMAT_UINT8, offset + 6));
            return calendar.getTime();
        }

        static int readInt(byte[] value, int formatType, int offset) {
            return readBigDecimalFromCharacteristic(value, formatType, offset).intValue();
        }
    }

    static final class Glucose {

        private Glucose() {
        }

        static final class Measurement {
            int sequenceNumber;
            Date timestamp;
            /** kg/L, or mol/L when molPerLitre is set; null when absent or a special value. */
            BigDecimal concentration;
            boolean molPerLitre;

            static void parse(byte[] value, Measurement m) {
                int flags = value[0];
                m.sequenceNumber = Util.readInt(value, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                Date baseTime = Util.readDateTime(value, 3);
                int offset = 10;
                if ((flags & 0x01) != 0) {
                    int minutes = Util.readInt(value, BluetoothGattCharacteristic.FORMAT_SINT16, offset);
                    baseTime = new Date(baseTime.getTime() + minutes * 60000L);
                    offset += 2;
                }
                m.timestamp = baseTime;
                if ((flags & 0x02) != 0) {
                    m.concentration = Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
                    m.molPerLitre = (flags & 0x04) != 0;
                }
            }
        }

        static final class MeasurementContext {
            int sequenceNumber;

            static void parse(byte[] value, MeasurementContext mc) {
                mc.sequenceNumber = Util.readInt(value, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
            }
        }

        static final class GlucoseReading {
            private final Measurement measurement;
            private final MeasurementContext context;

            GlucoseReading(Measurement measurement, MeasurementContext context) {
                this.measurement = measurement;
                this.context = context;
            }

            boolean isValid() {
                return measurement != null && measurement.concentration != null;
            }

            /**
             * kg/L becomes mg/dL and mol/L becomes mmol/L.
             */
            Record toRecord(BluetoothPeripheral peripheral) {
                Diabetes diabetes = new Diabetes(peripheral);
                if (measurement.molPerLitre) {
                    diabetes.setBloodGlucose(measurement.concentration.scaleByPowerOfTen(3), Unit.Glucose.MMOLL);
                } else {
                    diabetes.setBloodGlucose(measurement.concentration.scaleByPowerOfTen(5), Unit.Glucose.MGDL);
                }
                diabetes.setTimestamp(measurement.timestamp);
                return diabetes;
            }
        }

        static final class RecordAccessControlPoint {

            private static final byte REPORT_STORED_RECORDS = 0x01;
            private static final byte REPORT_NUMBER_OF_STORED_RECORDS = 0x04;
            private static final byte OPERATOR_ALL = 0x01;
            private static final byte OPERATOR_GREATER_OR_EQUAL = 0x03;
            private static final byte OPERATOR_LAST = 0x06;
            private static final byte FILTER_SEQUENCE_NUMBER = 0x01;

            private RecordAccessControlPoint() {
            }

            static byte[] getNumberOfStoredRecords() {
                return new byte[]{REPORT_NUMBER_OF_STORED_RECORDS, OPERATOR_ALL};
            }

            static byte[] getLatestRecordCommand() {
                return new byte[]{REPORT_STORED_RECORDS, OPERATOR_LAST};
            }

            static byte[] getRecordsGreaterThanOrEqualCommand(int sequenceNumber) {
                return new byte[]{REPORT_STORED_RECORDS, OPERATOR_GREATER_OR_EQUAL, FILTER_SEQUENCE_NUMBER,
                        (byte) sequenceNumber, (byte) (sequenceNumber >> 8)};
            }
        }
    }

    static final class BloodPressureService {

        private BloodPressureService() {
        }

        private static final BigDecimal MMHG_PER_KPA = new BigDecimal("7.500615");

        static final class Measurement {
            BigDecimal systolic;
            BigDecimal diastolic;
            BigDecimal pulseRate;
            Date timestamp;

            /**
             * Pressures are kept in mmHg; kPa values are converted and rounded to 0.1 mmHg.
             */
            static void parse(byte[] value, Measurement m) {
                int flags = value[0];
                m.systolic = pressure(value, 1, flags);
                m.diastolic = pressure(value, 3, flags);
                int offset = 7;
                if ((flags & 0x02) != 0) {
                    m.timestamp = Util.readDateTime(value, offset);
                    offset += 7;
                }
                if ((flags & 0x04) != 0) {
                    m.pulseRate = Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
                }
            }

            private static BigDecimal pressure(byte[] value, int offset, int flags) {
                BigDecimal p = Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
                return p == null || (flags & 0x01) == 0 ? p : p.multiply(MMHG_PER_KPA).setScale(1, RoundingMode.HALF_UP);
            }

            /**
             * Null when either pressure is missing.
             */
            Record toRecord(BluetoothPeripheral peripheral) {
                if (systolic == null || diastolic == null) {
                    return null;
                }
                Biometrics biometrics = new Biometrics(peripheral);
                biometrics.setSystolic(systolic);
                biometrics.setDiastolic(diastolic);
                biometrics.setRestingHeartrate(pulseRate);
                if (timestamp != null) {
                    biometrics.setTimestamp(timestamp);
                }
                return biometrics;
            }
        }
    }

    static final class WeightService {

        private WeightService() {
        }

        private static final BigDecimal KG_PER_LB = new BigDecimal("0.45359237");

        static final class Measurement {
            /** In kilograms; null when the scale reports an unsuccessful measurement. */
            BigDecimal weight;
            Date timestamp;

            /**
             * SI weights have a resolution of 0.005 kg, imperial ones of 0.01 lb, which are
             * converted to kg and rounded to 0.001 kg.
             */
            static Measurement parse(byte[] value) {
                Measurement m = new Measurement();
                int flags = value[0];
                int raw = Util.readInt(value, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                if (raw != 0xFFFF) {
                    m.weight = (flags & 0x01) == 0
                            ? BigDecimal.valueOf(raw * 5L, 3)
                            : BigDecimal.valueOf(raw, 2).multiply(KG_PER_LB).setScale(3, RoundingMode.HALF_UP);
                }
                if ((flags & 0x02) != 0) {
                    m.timestamp = Util.readDateTime(value, 3);
                }
                return m;
            }

            Record toRecord(BluetoothPeripheral peripheral) {
                if (weight == null) {
                    return null;
                }
                com.belnovel.mobile.record.Weight record = new com.belnovel.mobile.record.Weight(peripheral);
                record.setWeight(weight);
                if (timestamp != null) {
                    record.setTimestamp(timestamp);
                }
                return record;
            }
        }
    }
}
