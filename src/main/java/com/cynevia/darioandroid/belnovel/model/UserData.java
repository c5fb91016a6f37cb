package com.cynevia.darioandroid.belnovel.model;

import com.belnovel.mobile.record.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * The user signed in to Belnovel and the records submitted for them in this session.
 */
public class UserData {

    private static final UserData INSTANCE = new UserData();

    private String name;
    private String organizationID;
    private final List<Record> records = new ArrayList<>();

    public static UserData getInstance() {
        return INSTANCE;
    }

    /**
     * A new login starts with no records.
     */
    public static void login(String name, String organizationID) {
        synchronized (INSTANCE) {
            INSTANCE.name = name;
            INSTANCE.organizationID = organizationID;
            INSTANCE.records.clear();
        }
    }

    public synchronized void addRecord(Record record) {
        records.add(record);
    }

    public synchronized void removeRecord(Record record) {
        records.remove(record);
    }
}
