/*
 * Decodes one packet from the meter driver: the first byte is the command, which setPacketType
 * maps to a PacketType, and the remaining bytes form the payload. The parse methods read
 * fixed-length payloads as little-endian integers through bytesToInt and return null or -1 when
 * the length does not match. Commands whose byte value is negative are recorded as ERROR, with the
 * raw byte kept for getErrorCode. Packets can also be built from a command and payload directly,
 * or copied from another packet.
 */
package com.cynevia.darioandroid.glucometer;

import android.annotation.SuppressLint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import timber.log.Timber;

public class DataPacket {
    /**
     * Maps a nibble value to its uppercase hex digit for bytesToHex.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public enum PacketType {
        NONE, CONNECT_REQUEST, DEVICE_DATA, POWER_ADJUST, POWER_ADJUST_OK, BATTERY_DATA,
        NO_STRIP, CLEAN_STRIP, BAD_STRIP, MEASURING_STARTED, ELECTRIC_STRIP_MEASURING_STARTED,
        MEASURE_RESULT, EXTENDED_MEASURE_RESULT, TEST_DATA, ERROR
    }

    /**
     * Negative command bytes are replaced by this value before the type switch so they land on the
     * ERROR case; a command of 119 itself also maps to ERROR.
     */
    private final byte ERROR_PACKET = 119; // Код, которым внутри класса помечаются пакеты с ошибкой
    private long time = 0;
    private PacketType type = PacketType.NONE;
    private DriverDevice device; // Информация об устройстве
    /**
     * Kept in its raw signed form so getErrorCode can return it.
     */
    private byte originalCommand; // Полученная команда
    private byte[] payload;
    protected boolean valid = false;

    public DataPacket(byte[] packet, int len) {
        byte command = packet[0];
        // With len of 1 or less the payload stays null, so the parse methods must not be called on
        // such a packet; packet[0] is read whatever len is.
        if (len > 1) {
            payload = new byte[len - 1];
            System.arraycopy(packet, 1, payload, 0, len - 1);
        }
        this.initPacket(command, payload);
        // checkPacketValid returns true, so packets built from raw bytes are valid, while the
        // (byte, byte[]) constructor leaves valid false.
        this.valid = checkPacketValid();
    }

    public DataPacket(DataPacket p) {
        this.clonePacket(p);
    }

    public DataPacket(byte b, byte[] b1) {
        this.initPacket(b, b1);
        // Keeps b1 itself as the payload, without copying it.
        this.payload = b1;
    }

    private void initPacket(byte command, byte[] params) {
        time = System.currentTimeMillis();
        originalCommand = command;
        // Bytes are signed, so 0x90 is -112 and becomes ERROR_PACKET, while 0x55 (85) and 0x60
        // (96) stay positive and map to their own types.
        byte commandType = originalCommand < 0 ? ERROR_PACKET : originalCommand;
        this.setPacketType(commandType);
    }

    @SuppressLint("BinaryOperationInTimber")
    private void setPacketType(byte b) {
        // A command with no case, such as ACK (6) or 0x40, leaves the type unchanged, which is
        // NONE for a new packet.
        switch (b) {
            case DriverComm.DRIVER_PKT_CONNECT_REQUEST:
                this.type = PacketType.CONNECT_REQUEST;
                break;
            case DriverComm.DRIVER_PKT_DEVICE_DATA:
                this.type = PacketType.DEVICE_DATA;
                break;
            case DriverComm.DRIVER_PKT_PWR_ADJUST:
                this.type = PacketType.POWER_ADJUST;
                break;
            case DriverComm.DRIVER_PKT_PWR_OK:
                this.type = PacketType.POWER_ADJUST_OK;
                break;
            case DriverComm.DRIVER_PKT_BATTERY_DATA:
                this.type = PacketType.BATTERY_DATA;
                break;
            case DriverComm.DRIVER_PKT_BAD_STRIP:
                this.type = PacketType.BAD_STRIP;
                break;
            case DriverComm.DRIVER_PKT_NO_STRIP:
                this.type = PacketType.NO_STRIP;
                break;
            case DriverComm.DRIVER_PKT_CLEAN_STRIP:
                this.type = PacketType.CLEAN_STRIP;
                break;
            case DriverComm.DRIVER_PKT_MEASURING_STARTED:
                this.type = PacketType.MEASURING_STARTED;
                break;
            case DriverComm.DRIVER_PKT_ELECTRIC_STRIP_MEASURING_STARTED:
                this.type = PacketType.ELECTRIC_STRIP_MEASURING_STARTED;
                break;
            case DriverComm.DRIVER_PKT_MEASURE_RESULT:
                this.type = PacketType.MEASURE_RESULT;
                break;
            case DriverComm.DRIVER_PKT_TEST_DATA:
                this.type = PacketType.TEST_DATA;
                break;
            case DriverComm.DRIVER_PKT_EXTENDED_MEASURE_RESULT:
                this.type = PacketType.EXTENDED_MEASURE_RESULT;
                break;
            case ERROR_PACKET:
                this.type = PacketType.ERROR;
                break;
        }
        Timber.d("PACKET TYPE " + this.type.name());
    }

    public static String bytesToHex(byte[] bytes) {
        return bytes == null ? "" : bytesToHex(bytes, bytes.length);
    }

    public static String bytesToHex(byte[] bytes, int len) {
        if (bytes == null) {
            return "";
        }
        int l = len <= bytes.length ? len : bytes.length;
        // Each byte becomes six characters: "0x", two digits and "; ". So {0x1F, 0xA0} gives
        // "0x1F; 0xA0; ", trailing separator included, and a len above the array length is
        // clamped.
        char[] hexChars = new char[l * 6];
        for (int j = 0; j < l; j++) {
            // Masking with 0xFF turns the signed byte into 0 to 255 before the nibbles are split.
            int v = bytes[j] & 0xFF;
            hexChars[j * 6] = '0';
            hexChars[j * 6 + 1] = 'x';
            hexChars[j * 6 + 2] = hexArray[v >>> 4];
            hexChars[j * 6 + 3] = hexArray[v & 0x0F];
            hexChars[j * 6 + 4] = ';';
            hexChars[j * 6 + 5] = ' ';
        }
        return new String(hexChars);

    }

    public int bytesToInt(byte[] bytes) {
        ByteBuffer buffer = null;
        // Arrays shorter than four bytes are zero-padded at the high end before the little-endian
        // read, so {0x34, 0x12} yields 0x1234 = 4660. Longer arrays have only their first four
        // bytes read, and a set top bit gives a negative result.
        if (bytes.length < 4) {
            byte[] newBytes = new byte[4];
            System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
            buffer = ByteBuffer.wrap(newBytes);
        }
        else {
            buffer = ByteBuffer.wrap(bytes);
        }
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getInt();
    }

    public DriverDevice parseDeviceData() {
        // модель, версия и 4 байта серийного номера
        if (this.payload.length != 6) return null;
        byte model = this.payload[0];
        byte version = this.payload[1]; // Версия
        byte[] serial = new byte[4];
        for (int i = 0; i < 4; i++) {
            serial[i] = this.payload[i + 2];
        }
        // The serial is little-endian, e.g. bytes 01 00 00 00 give 1.
        int sn = bytesToInt(serial);
        //номер серийный переделываем в нормальную цифровую форму

        return new DriverDevice(model, version, sn, StateMachineComm.DriverState.INIT);
    }

    public int parseMeasureResult() {
        // Expects exactly two bytes and returns their unsigned little-endian value, 0 to 65535, or
        // -1 for any other length.
        if (this.payload.length != 2) return -1;
        return bytesToInt(this.payload);
    }

    public GlucoMeasure parseExtendedMeasureResult() {
        // The payload holds three little-endian 16-bit values: glucose, then voltage and
        // temperature in hundredths, e.g. bytes 0x2C 0x01 give 300, read as 3.00.
        if (this.payload.length != 6) return null;
        byte[] bytes = new byte[2];

        bytes[0] = this.payload[0];
        bytes[1] = this.payload[1];
        int gluco = bytesToInt(bytes);

        bytes[0] = this.payload[2];
        bytes[1] = this.payload[3];
        float voltage = (float) bytesToInt(bytes) / 100;

        bytes[0] = this.payload[4];
        bytes[1] = this.payload[5];
        float temp = (float) bytesToInt(bytes) / 100;

        // The timestamp is taken now, not from the packet's time field.
        return new GlucoMeasure(GlucoMeasure.MeasureType.FRESH_STRIP, System.currentTimeMillis(), gluco, voltage, temp);
    }

    public PacketType getType() {
        return this.type;
    }

    public byte[] getPayload() { return this.payload; }

    public long getTime() { return this.time; }

    public DriverDevice getDevice() {return this.device;}

    public boolean isValid() { return this.valid;}

    protected void clonePacket(DataPacket p) {
        // Copies the payload reference, so both packets share one array; originalCommand and
        // device are not copied.
        this.payload = p.getPayload();
        this.time = p.getTime();
        this.type = p.getType();
        this.valid = p.isValid();
    }

    public int getErrorCode() {
        // Returns the raw signed command for ERROR packets, e.g. -112 for 0x90, and 0 for every
        // other type.
        if (this.type == PacketType.ERROR) {
            return originalCommand;
        }
        return 0;
    }

    private boolean checkPacketValid() {
        return true;
    }
}
