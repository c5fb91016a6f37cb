package com.belnovel.mobile;

import com.belnovel.mobile.record.Record;

/**
 * Told, on the main thread, how each record handed to {@link Session#submitRecords} fared.
 */
public interface SessionListener {

    void didSubmitRecord(Record record);

    void didFailToSubmitRecord(Record record, Error error);
}
