package com.belnovel.mobile.ble;

import com.polidea.rxandroidble.RxBleDevice;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The values the Welch Allyn controllers exchange with the peripheral: the password the
 * verification code is made from, and times as seconds since 2010-01-01 00:00 UTC.
 */
final class BaseWelchAllynController {

    private static final byte COMMAND_SET_TIME = 0x21;
    private static final long EPOCH_2010_MS;

    static {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(2010, Calendar.JANUARY, 1);
        EPOCH_2010_MS = calendar.getTimeInMillis();
    }

    private BaseWelchAllynController() {
    }

    /**
     * The peripheral's PIN as a 32-bit little-endian number, or null when it has no numeric PIN.
     */
    static byte[] getPasswordFromSessionData(BluetoothPeripheral peripheral, RxBleDevice device) {
        String pin = peripheral.getPinString();
        if (pin == null || !pin.matches("\\d+")) {
            return null;
        }
        return littleEndian32(Long.parseLong(pin));
    }

    /**
     * The set-time command: its code, then the current time as seconds since 2010.
     */
    static byte[] getTimeOffset() {
        byte[] seconds = littleEndian32((System.currentTimeMillis() - EPOCH_2010_MS) / 1000);
        return new byte[]{COMMAND_SET_TIME, seconds[0], seconds[1], seconds[2], seconds[3]};
    }

    static Date getDateFrom2010Offset(BigDecimal seconds) {
        return new Date(EPOCH_2010_MS + seconds.longValue() * 1000);
    }

    private static byte[] littleEndian32(long value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
