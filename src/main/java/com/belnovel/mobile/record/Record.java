package com.belnovel.mobile.record;

import com.belnovel.mobile.Peripheral;

import java.io.Serializable;
import java.util.Date;

/**
 * One reading taken from a peripheral. The record id is given by the cloud once the record has
 * been submitted, and is null before that.
 */
public abstract class Record implements Serializable {

    public enum RecordType {
        Diabetes, Biometrics, Weight
    }

    private String recordID;
    private final RecordType recordType;
    private Date timestamp = new Date();
    private final int peripheralID;
    private final transient Peripheral peripheral;

    protected Record(Peripheral peripheral, RecordType recordType) {
        this.peripheral = peripheral;
        this.peripheralID = peripheral == null ? 0 : peripheral.getPeripheralID();
        this.recordType = recordType;
    }

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public RecordType getRecordType() {
        return recordType;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Peripheral getPeripheral() {
        return peripheral;
    }
}
