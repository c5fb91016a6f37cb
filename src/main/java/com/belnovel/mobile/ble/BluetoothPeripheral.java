package com.belnovel.mobile.ble;

import com.belnovel.mobile.Peripheral;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * A Bluetooth LE peripheral: the service it advertises, the pattern its advertised name matches,
 * the characteristic that carries its measurements, its pairing PIN and its timeouts in seconds.
 * Service and characteristic are given either as a 16-bit code such as "1808" or as a full UUID.
 */
public class BluetoothPeripheral extends Peripheral {

    private final String broadcastingServiceUUID;
    private final String namePattern;
    private final String characteristic;
    private final String pinString;
    private final Integer connectionTimeoutInterval;
    private final Integer readingTimeoutInterval;

    public BluetoothPeripheral(int peripheralID, String name, PeripheralType type, String broadcastingServiceUUID,
                               String namePattern, String characteristic, String pinString,
                               Integer connectionTimeoutInterval, Integer readingTimeoutInterval) {
        super(peripheralID, name, type);
        this.broadcastingServiceUUID = broadcastingServiceUUID;
        this.namePattern = namePattern;
        this.characteristic = characteristic;
        this.pinString = pinString;
        this.connectionTimeoutInterval = connectionTimeoutInterval;
        this.readingTimeoutInterval = readingTimeoutInterval;
    }

    public String getBroadcastingServiceUUID() {
        return broadcastingServiceUUID;
    }

    public UUID getBroadcastingService() {
        return broadcastingServiceUUID == null ? null : CompatBluetoothUuid.getUUIDfromString(broadcastingServiceUUID);
    }

    public UUID getCharacteristic() {
        return characteristic == null ? null : CompatBluetoothUuid.getUUIDfromString(characteristic);
    }

    /**
     * A null name never matches.
     */
    public boolean matchesRegexPattern(String name) {
        return name != null && Pattern.compile(namePattern).matcher(name).matches();
    }

    public String getPinString() {
        return pinString;
    }

    public Integer getConnectionTimeoutInterval() {
        return connectionTimeoutInterval;
    }

    public Integer getReadingTimeoutInterval() {
        return readingTimeoutInterval;
    }
}
